/*
 * A synchronized list holding at most one equal copy of each value. push and append first drop any
 * equal element, then add at the front or back, and pop takes from the back.
 */
package com.evlatra.sjc.Data;

import java.util.Iterator;
import java.util.LinkedList;

public class StackList<T> {

	private LinkedList<T> storage = new LinkedList<T>();

	public synchronized void push(T value) {
		checkAnyDuplicate(value);
		storage.addFirst(value);
	}

	public synchronized void append(T value) {
		checkAnyDuplicate(value);
		storage.addLast(value);
	}

	/**
	 * Removes the equal element if present, and does nothing otherwise.
	 */
	public synchronized void remove(T value) {
		checkAnyDuplicate(value);
	}

	/**
	 * Throws NoSuchElementException when empty, as LinkedList.removeLast does.
	 */
	public synchronized T pop() {
		return storage.removeLast();
	}

	public synchronized void clear() {
		storage.clear();
	}

	public int size() {
		return storage.size();
	}

	public boolean isEmpty() {
		return storage.isEmpty();
	}

	/**
	 * Returning from inside the loop keeps the removal from disturbing the running iterator.
	 */
	private synchronized boolean checkAnyDuplicate(T value) {
		for (T v : storage) {
			if (v.equals(value))
				return storage.remove(v);
		}
		return false;
	}

	public synchronized String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator<T> iterator = storage.iterator();
		while (iterator.hasNext()) {
			sb.append("\n");
			sb.append(iterator.next());
		}
		return sb.toString();
	}
}
