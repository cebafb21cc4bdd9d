/*
 * Carries one signed field back to the page as seven string values set through setters. Width and
 * height are also kept as text rather than numbers, so callers convert sizes before setting them.
 */
package com.rentedex.cmp.plugins.signature.entity;

/** A signed field as the page gets it back (its fields are the JSON keys). */
public class MJINGESignature {
    private String fieldValue;
    private String picData;
    private String fieldName;
    private String recordID;
    private String summaryID;
    private String width;
    private String height;

    public void setFieldValue(String fieldValue) { this.fieldValue = fieldValue; }
    public void setPicData(String picData) { this.picData = picData; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public void setRecordID(String recordID) { this.recordID = recordID; }
    public void setSummaryID(String summaryID) { this.summaryID = summaryID; }
    public void setWidth(String width) { this.width = width; }
    public void setHeight(String height) { this.height = height; }
}
