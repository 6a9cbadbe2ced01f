/*
 * Pairs a MainService task id with its named parameters. It is queued by newTask and read on the
 * worker thread. The map is kept by reference, not copied.
 */
package com.calravel.vguo.bean;

import java.util.Map;

/**
 * 后台任务：任务类型和参数，由MainService的工作线程执行
 */
public class Task {
	private int taskID;
	private Map<String, Object> taskParams;

	public Task(int taskID, Map<String, Object> taskParams) {
		this.taskID = taskID;
		this.taskParams = taskParams;
	}

	public int getTaskID() {
		return taskID;
	}

	public Map<String, Object> getTaskParams() {
		return taskParams;
	}
}
