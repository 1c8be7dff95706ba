/*
 * Action run with a single untyped argument that the caller supplies.
 */
package com.galvomex.common.thread;

/**
 * 一个待执行的动作，参数由调用方给出（如对话框的 DialogInterface）
 */
public interface IDataAction {

	void actionExecute(Object obj);
}
