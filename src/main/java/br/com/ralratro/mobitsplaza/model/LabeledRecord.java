/*
 * Plain mutable holder that pairs an id, title, subtitle and label with an arbitrary payload
 * object. Every field starts null and changes only through its setter.
 */
package br.com.ralratro.mobitsplaza.model;

public class LabeledRecord
{
    private String subtitle;
    private String  id;
    private String  title;
    private String  label;
    /**
     * Typed as Object, so callers must cast the value returned by getPayload to whatever they
     * stored.
     */
    private Object payload;

    public LabeledRecord()
    {

    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {

        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getPayload() {
        return payload;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
