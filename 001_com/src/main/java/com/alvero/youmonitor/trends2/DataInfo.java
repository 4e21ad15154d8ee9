/*
 * Empty base type for trend specs; TrendFactory dispatches on its subclasses.
 */
package com.alvero.youmonitor.trends2;

public class DataInfo {
}
