/*
 * Runnable that, when run, asks the contact selector to load its contacts and does nothing else.
 */
package ru.calbeto.taxi.driver.activity;

class ContactsLoadRunnable implements Runnable {
	final ActivityContactSelector activity;
	
	ContactsLoadRunnable(ActivityContactSelector activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadContacts();
	}
}
