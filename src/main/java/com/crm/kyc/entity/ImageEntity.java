package com.crm.kyc.entity;

/**
 * One media item of a Veriff session, as the session's media listing gives it.
 */
public class ImageEntity {
    /**
     * 媒体ID
     */
    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 图片类型，如document-front
     */
    private String context;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getContext() {
        return this.context;
    }

    /**
     * fastjson fills these private fields through the setters, so without them the fields stay
     * null.
     */
    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setContext(final String context) {
        this.context = context;
    }
}
