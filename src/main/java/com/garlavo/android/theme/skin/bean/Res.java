/*
 * Small pooled value naming a resource by type, name and numeric id. obtain reuses an instance
 * from a synchronized singly linked free list chained through mNext, or creates a new one. recycle
 * wipes the fields and pushes the instance back onto the list.
 */
package com.garlavo.android.theme.skin.bean;

/**
 * Resource bean
 */
public class Res {

	private static final Object S_SYNC_OBJ = new Object();
	private static Res sResourceFile;

	/**
	 * Counts pooled instances. recycle admits a push while the count is at most four, so the pool
	 * can reach five.
	 */
	private static int sSize;
	private static final int S_MAXSIZE = 4;

	protected ResType type;
	protected String name;
	protected int id;
	
	protected Res mNext;

	protected Res(ResType type, String name, int id) {
		this.type = type;
		this.name = name;
		this.id = id;
	}

	protected static Res newInstance(ResType type, String name, int id) {
		return new Res(type, name, id);
	}

	public static Res obtain(ResType type, String name, int id) {
		synchronized (S_SYNC_OBJ) {
			Res resFile = null;
			if (sResourceFile == null) {
				resFile = newInstance(type, name, id);
			} else {
				resFile = sResourceFile;
				sResourceFile = resFile.mNext;
				resFile.mNext = null;
				sSize--;

				resFile.setType(type);
				resFile.setName(name);
				resFile.setId(id);
			}
			return resFile;
		}
	}

	/**
	 * Callers must stop using the instance after this call, since obtain may hand it out again.
	 */
	public void recycle() {
		cleanValue();
		synchronized (S_SYNC_OBJ) {
			if (sSize <= S_MAXSIZE) {
				mNext = sResourceFile;
				sResourceFile = this;
				sSize++;
			}
		}
	}

	protected void cleanValue() {
		type = null;
		name = null;
		id = 0;
	}

	public ResType getType() {
		return type;
	}

	public void setType(ResType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
