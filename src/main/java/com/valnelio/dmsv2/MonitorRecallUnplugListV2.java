package com.valnelio.dmsv2;

/**
 * The units to recall or unplug: MonitorRecallUnplug/ fills the monitor table with them, and they
 * are listed and acted on as in MonitorListV2.
 */
public class MonitorRecallUnplugListV2 extends MonitorListV2 {
}
