package zzw.library.bean;

/**
 * Element of HeartRateReportPO.sleetApnea; no field of it is read.
 */
public class SleepApnea {
}
