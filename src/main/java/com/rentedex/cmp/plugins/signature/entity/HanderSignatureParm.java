package com.rentedex.cmp.plugins.signature.entity;

/** What the page gives the signing board: its size, the signature services and the signer. */
public class HanderSignatureParm {
    public int width;
    public int height;
    public String signatureListUrl;
    public String signaturePicUrl;
    public boolean hasSignetures;
    public String currentOrgID;
    public String currentOrgName;
    public String affairId;
}
