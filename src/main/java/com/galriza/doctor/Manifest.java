package com.galriza.doctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * This file is generated from the manifest, so change the permission there.
         */
        public static final String JPUSH_MESSAGE="com.galriza.doctor.permission.JPUSH_MESSAGE";
    }
}
