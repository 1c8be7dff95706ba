/*
 * Groups the isAudit int with a RobotBean, a StartBean and a UiBean; the capitalized fields Robot,
 * Start and Ui use ordinary get and set accessors.
 */
package com.pelnotra.icodestar.zandouji.bean;

public class SystemStartBean {
	private int isAudit;
	private RobotBean Robot;
	private StartBean Start;
	private UiBean Ui;

	public int getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(int isAudit) {
		this.isAudit = isAudit;
	}

	public RobotBean getRobot() {
		return Robot;
	}

	public void setRobot(RobotBean robot) {
		Robot = robot;
	}

	public StartBean getStart() {
		return Start;
	}

	public void setStart(StartBean start) {
		Start = start;
	}

	public UiBean getUi() {
		return Ui;
	}

	public void setUi(UiBean ui) {
		Ui = ui;
	}
}
