package br.com.ralratro.mobitsplaza.model;

/**
 * A plain mutable holder with no validation. Every field starts null.
 */
public class LabeledRecord
{
    private String name;
    private String  code;
    private String  description;
    private String  label;
    /**
     * The payload is untyped, so callers must know the stored type and cast it themselves.
     */
    private Object payload;

    public LabeledRecord()
    {

    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {

        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getPayload() {
        return payload;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
