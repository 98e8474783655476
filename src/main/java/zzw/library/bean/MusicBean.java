package zzw.library.bean;

/**
 * Result type of a BpService call that nothing uses; no field is read.
 */
public class MusicBean {
}
