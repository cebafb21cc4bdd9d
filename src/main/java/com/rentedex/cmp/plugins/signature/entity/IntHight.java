package com.rentedex.cmp.plugins.signature.entity;

/** The height the signature takes in the field, handed back by SignatureUtils.creatValueString. */
public class IntHight {
    public int height;
}
