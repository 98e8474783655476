package zzw.library.base;

/**
 * Marker for the views of the MVP contracts.
 */
public interface BaseMvpView {
}
