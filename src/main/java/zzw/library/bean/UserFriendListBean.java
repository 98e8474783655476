package zzw.library.bean;

/**
 * Holder of the friend type; no field of either is read.
 */
public class UserFriendListBean {

    public static class UserFriend {
    }
}
