package zzw.library.bean;

/**
 * Result and body types of BpService calls that nothing uses; no field is read.
 */
public class PostBean {

    public static class DataBean {
    }
}
