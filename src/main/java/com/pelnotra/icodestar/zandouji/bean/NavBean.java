/*
 * Bundles one IndexBean, JyBean, XxBean and MyBean into a single object; unlike three of those
 * parts, it is not Serializable itself.
 */
package com.pelnotra.icodestar.zandouji.bean;

public class NavBean{
	private IndexBean index;
	private JyBean jy;
	private XxBean xx;
	private MyBean my;

	public IndexBean getIndex() {
		return index;
	}

	public void setIndex(IndexBean index) {
		this.index = index;
	}

	public JyBean getJy() {
		return jy;
	}

	public void setJy(JyBean jy) {
		this.jy = jy;
	}

	public XxBean getXx() {
		return xx;
	}

	public void setXx(XxBean xx) {
		this.xx = xx;
	}

	public MyBean getMy() {
		return my;
	}

	public void setMy(MyBean my) {
		this.my = my;
	}
}
