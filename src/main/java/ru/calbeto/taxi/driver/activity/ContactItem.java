/*
 * Holds one contact's name and phone for the contact selector, together with the selector that
 * owns it.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.media.TextFormat;

final class ContactItem {
	final ActivityContactSelector owner;
	String name;
	String phone;
	
	public ContactItem(ActivityContactSelector owner, String name, String phone) {
		this.owner = owner;
		this.name = name;
		this.phone = phone;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getPhone() {
		return this.phone;
	}
	
	@Override
	public int hashCode() {
		// Uses the phone's hash unless TextFormat.isEmptyText reports the phone empty, in which
		// case it falls back to Object's identity hash.
		return TextFormat.isEmptyText(this.phone) ? super.hashCode() : (this.phone.hashCode());
	}
}
