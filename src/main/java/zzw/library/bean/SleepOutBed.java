package zzw.library.bean;

/**
 * Element of HeartRateReportPO.sleepOutBed; no field of it is read.
 */
public class SleepOutBed {
}
