/*
 * Moves the owner's grid one page back, then updates the buttons for the new page and redraws the
 * cells; any exception, such as no adapter yet, is logged.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class PrevClickListener implements View.OnClickListener {

	final GridMenuController owner;

	PrevClickListener(GridMenuController owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		try {
			owner.adapter.scrollPages(-1);
			owner.updateButtons();
			owner.gridView.refreshCells();
		} catch (Exception ex) {
			ErrorLogger.log("Ошибка в меню (<)", ex);
		}
	}
}
