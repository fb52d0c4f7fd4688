/*
 * Pairs a name with a list of announcements; the list starts empty and getItems returns it
 * directly, so callers add items through it.
 */
package br.com.ralratro.mobitsplaza.support;

import br.com.ralratro.mobitsplaza.model.Announcement;

import java.util.ArrayList;

public class NamedList {

	private String name;

	public ArrayList<Announcement> getItems() {
		return items;
	}

	private ArrayList<Announcement> items = new ArrayList<>();

	public NamedList(String name) {
		this();
		this.name = name;
	}

	public NamedList() {
	}

	public String getName() {
		return name;
	}
}
