/*
 * Translates command codes into drawable resource ids through one switch, and entries through
 * their mapped id. Callers show the returned icon beside a command and treat 0 as no icon.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.CodeMapper;

/**
 * Maps command codes to drawable ids. 0 means no icon.
 */
public class CommandIconResolver implements IconResolver {
	Context context;

	public CommandIconResolver(Context context) {
		this.context = context;
	}

	/**
	 * The switch is keyed by the code after mapping, so a command reached through iconForItem
	 * needs a case for its mapped value to get an icon.
	 */
	@Override
	public int iconForCode(int cmdCode) {
		// Several codes share an icon: 33 and 9, 249 and 7, 248 and 14, 30 and 8, 78 and 152.
		switch (cmdCode) {
			// Each case returns at once; only the 240 and 242 cases fall through.
			case 38:
				return R.drawable.natsenka_minus;
			case 28:
				return R.drawable.natsenka_plus;
			case 78:
				return R.drawable.napravlineya;
			case 24:
				return R.drawable.tarify;
			case 33:
				return R.drawable.ostanovka;
			case 9:
				return R.drawable.ostanovka;
			case 245:
				return R.drawable.novosti;
			case 250:
				return R.drawable.zakazzvonka;
			case 246:
				return R.drawable.privlekatelnye;
			case 153:
				return R.drawable.avigatoryandex;
			case 254:
				return R.drawable.back;
			case 11:
				return R.drawable.bordur;
			case 251:
				return R.drawable.bron;
			case 22:
				return R.drawable.balance;

			case 13:
				return R.drawable.vyehal;
			case 17:
				return R.drawable.sklientom;
			case 252:
				return R.drawable.opazdyvau;
			case 16:
				return R.drawable.podehal;
			case 27:
				return R.drawable.clientnevyhodit;
			case 3:
				return R.drawable.naliniu;
			case 31:
				return R.drawable.success;
			case 249:
				return R.drawable.cancelclose;
			case 7:
				return R.drawable.cancelclose;
			case 34:
				return R.drawable.zakazneoplachen;
			case 156:
				return R.drawable.photoosmotr;
			case 21:
				return R.drawable.trevoga;
			// Code 253 gets the same icon as 240, 241 and 242 below.
			case 253:
				return R.drawable.otkazotzakaza;
			case 26:
				return R.drawable.pozvonitklientu;
			case 255:
				return R.drawable.infopozakazu;

			case 248:
				return R.drawable.izmenitvremyaosvobozhdeniya;
			case 14:
				return R.drawable.izmenitvremyaosvobozhdeniya;
			case 30:
				return R.drawable.izmenitayonosvobozhdeniya;
			case 8:
				return R.drawable.izmenitayonosvobozhdeniya;

			case 18:
				return R.drawable.zakazzavershen;
			// 240 and 242 fall through to 241 and get the same icon.
			case 240:

			case 242:

			case 241:
				return R.drawable.otkazotzakaza;

			case 2:
				return R.drawable.otkluchitsya;

			case 1:
				return R.drawable.zavershitsmenu;

			case 243:
				return R.drawable.namestesmenarayona;

			case 23:
				return R.drawable.moyabron;
			case 155:
				return R.drawable.zanyat;
			case 151:
				return R.drawable.qiwi;
			case 152:
				return R.drawable.napravlineya;

			case 29:
				return R.drawable.cenoobrazovanie;

			case 247:
				return R.drawable.rayony;
			case 25:
				return R.drawable.vypiska;
			case 158:
				return R.drawable.svoystva;
			case 161:
				return R.drawable.svoboden;
			// Code 157 gets the same drawable that TaxometerBridge uses as the small icon of its
			// notifications.
			case 157:
				return R.drawable.mms;
			case 162:
				return R.drawable.referal;
			case 39:
				return R.drawable.zadatstoimostvruchnuyu;
			case 159:
				return R.drawable.today;
			case 160:
				return R.drawable.vchera;
			case 37:
				return R.drawable.soobshenie;

			default:
				// Breaking here instead of returning lets every unmatched code reach the single
				// return of 0 below.
				break;
		}
		// Any unlisted code yields 0, which callers must treat as no icon.
		return 0;
	}

	@Override
	public int iconForItem(MenuEntry commandDef) {
		// The entry's code is converted with CodeMapper.map before lookup. A null entry
		// gives 0.
		return commandDef==null?0:iconForCode(CodeMapper.map(commandDef.id));
	}
}
