package zzw.library.bean;

/**
 * Result types of BpService calls that nothing uses; no field is read.
 */
public class MessageNoticeListBean {

    public static class MessageNoticeBean {
    }
}
