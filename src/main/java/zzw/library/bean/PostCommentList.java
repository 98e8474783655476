package zzw.library.bean;

/**
 * Result and body types of BpService calls that nothing uses; no field is read.
 */
public class PostCommentList {

    public static class PostComment {
    }
}
