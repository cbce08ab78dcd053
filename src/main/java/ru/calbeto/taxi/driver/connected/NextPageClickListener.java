/*
 * Advances the grid one page when the right page button is clicked, then updates the page buttons
 * and redraws the cells. Any exception, such as a null adapter, is only logged.
 */
package ru.calbeto.taxi.driver.connected;

import android.view.View;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class NextPageClickListener
		implements View.OnClickListener {
    final CustomizingGridFragment owner;

    NextPageClickListener(CustomizingGridFragment customizingGridFragment) {
        this.owner=customizingGridFragment;
    }

	@Override
	public void onClick(View view) {
		try {
			owner.gridAdapter.movePage(1);
            owner.updatePageButtons();
            owner.gridView.refreshCells();
		} catch (Exception e) {
			ErrorLogger.log("Ошибка в меню (>)", e);
		}
	}

}
