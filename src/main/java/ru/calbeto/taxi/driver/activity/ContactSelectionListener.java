package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

interface ContactSelectionListener {
	void onSelectionChanged(Vector contacts);
}
