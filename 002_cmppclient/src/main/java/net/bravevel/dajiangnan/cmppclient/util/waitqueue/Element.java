/*
 * A node of a singly linked list that holds a value; its next reference is null at the end of the
 * list.
 */
package net.bravevel.dajiangnan.cmppclient.util.waitqueue;

public class Element {

	private Object obj;

	private Element next = null;

	public Object getValue() {
		return obj;
	}

	public void setNext(Element element) {
		next = element;
	}

	public Element getNext() {
		return next;
	}

	public Element(Object value) {
		obj = value;
	}

}
