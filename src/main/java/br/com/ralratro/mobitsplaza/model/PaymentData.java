/*
 * Mutable holder that pairs several version and update strings with an untyped payload; it stores
 * only what its setters receive and does no parsing or validation.
 */
package br.com.ralratro.mobitsplaza.model;

public class PaymentData
{
    /**
     * Kept as a string, so any version comparison is up to the caller.
     */
    private String requiredVersion;
    private String type;
    private String updateUrl;
    private String text;
    private String updateText;
    /**
     * Stored as Object, so readers of getPayload must know the type the setter was given and cast
     * to it.
     */
    private Object payload;

    public void setPayload(Object payload)
    {
        this.payload = payload;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
    public String getType()
    {
        return type;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }


    public void setRequiredVersion(String requiredVersion)
    {
        this.requiredVersion = requiredVersion;
    }

    public void setUpdateText(String updateText)
    {
        this.updateText = updateText;
    }

    public String getRequiredVersion()
    {
        return requiredVersion;
    }
    public String getUpdateText()
    {
        return updateText;
    }

    public Object getPayload()
    {
        return payload;
    }

    public void setType(String type)
    {

        this.type = type;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    public void onCodeIgnored(int rc) {
    }
}
