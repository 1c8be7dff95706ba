/*
 * Severity of a log entry: information, warning or error.
 */
package com.galvomex.common.log;

/**
 * 日志类型，写在每条日志的时间之后
 */
public enum EventLogType {
	Info, Warning, Error
}
