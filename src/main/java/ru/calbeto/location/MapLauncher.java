package ru.calbeto.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.List;
import java.util.Vector;

import ru.calbeto.location.geocoder.YandexLocatorTask;
import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.connected.CancelClickListener;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.IntentStarter;
import ru.calbeto.utils.geo.location.LocationResult;

public final class MapLauncher
{
    /**
     * Results are kept in static fields for the life of the process, so installing or removing an
     * app afterwards is not noticed until the process restarts.
     */
    static boolean googleMapsChecked, googleMapsAvailable;

    /**
     * Проверка установки Google-Maps
     */
    public static boolean isGoogleMapsInstalled( Context context )
    {
        if ( googleMapsChecked )
            return googleMapsAvailable;

        if ( !googleMapsChecked )
        {
            try
            {
                final PackageManager pm = context.getPackageManager();

                final Intent intent = new Intent( "com.google.android.apps.maps" );
                ComponentName component = intent.resolveActivity( pm );
                component = intent.resolveActivity( pm );

                if ( component != null )
                {
                    googleMapsChecked = true;
                    googleMapsAvailable = true;
                    return true;
                }

                // Проверяем, установлен ли пакет
                try
                {
                    // getPackageInfo throws NameNotFoundException when the package is absent. The
                    // exception is swallowed so the broadcast-receiver check below still runs.
                    PackageInfo pi = pm.getPackageInfo( "com.google.android.apps.maps", PackageManager.GET_META_DATA );
                    if ( pi != null )
                    {
                        googleMapsChecked = true;
                        googleMapsAvailable = true;
                        return true;
                    }
                }
                catch ( PackageManager.NameNotFoundException ignored )
                {
                }

                // Запасной код - если первый способ не сработает
                googleMapsChecked = true;
                final List<ResolveInfo> lri = pm.queryBroadcastReceivers( intent, 0 );
                googleMapsAvailable = lri != null && lri.size() != 0;
                if ( googleMapsAvailable )       // Карты установлены
                    return true;

            }
            catch ( Throwable t )
            {
                Logger.log( t );
                googleMapsChecked = true;
                googleMapsAvailable = false;
            }
        }

        // By this point googleMapsChecked is already true, so every later call returns the cached
        // false.
        return false;
    }

    // Проверены ли яндекс-навигатор или карты
    static boolean yandexNaviChecked, yandexMapsChecked;
    // Доступен ли яндекс Навигатор, карты
    static boolean yandexNaviAvailable, yandexMapsAvailable;

    /**
     * Проверка установки Yandex.Навигатор или Карт
     */
    public static boolean isYandexAvailable( android.content.Context context, boolean testNav, boolean testMaps )
    {
        // Once either requested app has been probed, the cached flags are returned as they are and
        // nothing is probed again. The result is then yandexNaviAvailable || yandexMapsAvailable,
        // whichever app was asked for.
        if ( (testNav && yandexNaviChecked) ||
                (testMaps && yandexMapsChecked) )
            return yandexNaviAvailable || yandexMapsAvailable;

        // Сначала проверяем Яндекс.Навигатор
        if ( testNav && !yandexNaviChecked )
        {
            final Intent intent = new Intent( "ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP" );
            intent.setPackage( "ru.yandex.yandexnavi" );

            final List<ResolveInfo> lri = context.getPackageManager().queryIntentActivities( intent, 0 );
            yandexNaviChecked = true;
            // An empty or null query result both count as not installed.
            yandexNaviAvailable = lri != null && lri.size() != 0;
            if ( yandexNaviAvailable )       // Яндекс  Навигатор установлен
                return true;
        }

        // Потом проверяем Яндекс.Карты
        if ( testMaps && !yandexMapsChecked )
        {
            final Intent intent = new Intent( "ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP" );
            intent.setPackage( "ru.yandex.yandexmaps" );
            final List<ResolveInfo> lri = context.getPackageManager().queryIntentActivities( intent, 0 );
            yandexMapsChecked = true;
            yandexMapsAvailable = lri != null && lri.size() != 0;
            if ( yandexMapsAvailable )       // Яндекс Карты установлены
                return true;
        }

        return false;
    }

    static boolean progorodChecked, progorodAvailable;

    /**
     * Проверка установки приложения PROГОРОД
     */
    public static boolean isProgorodInstalled( Context context )
    {
        if ( progorodChecked )
            return progorodAvailable;

        if ( !progorodChecked )
        {
            // Detection looks for broadcast receivers, matching openProgorodApp, which sends
            // broadcasts rather than starting an activity.
            final Intent intent = new Intent( "com.cdcom.naviapps.progorod.VIEW" );
            final List<ResolveInfo> lri = context.getPackageManager().queryBroadcastReceivers( intent, 0 );
            progorodChecked = true;
            progorodAvailable = lri != null && lri.size() != 0;
            if ( progorodAvailable )       // ПрогОРОД установлен
                return true;
        }

        return false;
    }

    /**
     * Показать маршрут от точки до точки на карте Google, яндекс-навигаторе, яндекс-Картах или Pro-город
     * Может запуститься любое приложение (с интегрированным маршрутом, например навигатор) или
     * только программа-карта, показывающая только конечную точку.
     *
     * @param context Контектс
     * @param appContext Глобальный контекст
     * @param intentStarter Запуск активити
     * @param lat1 Начальная точка - широта
     * @param lon1 Начальная точка - долгота
     * @param lat2 Конечная точка - широта
     * @param lon2 Конечная точка - долгота
     * @param addr Адрес для отображения на карте (кроме Навигатора)
     */
    public static void showRouteOnMap( Context context, AppContext appContext, IntentStarter intentStarter, double lat1, double lon1, double lat2, double lon2, String addr )
    {
        // Определяем предпочтительное приложение навигации
        String param = ServerConfig.getInstance().getSettings(context).getString(98, "default");
        String errorMsg;

        boolean testNav = false, testMap = false;   // Разрешено использовать Навигатор, Карты

        // The setting is compared ignoring case. A value matching none of the branches returns
        // silently without any message.
        if ( param.equalsIgnoreCase("default"))         // Умолчательные настройки
        {
            if ( isYandexAvailable(context, true, true))    // Проверяем, если ли "Яндекс.Навигатор" или "Яндекс.Карты"
            {
                // Both apps are allowed, so the intent builders try Navigator first and fall back
                // to Maps.
                testNav = testMap = true;
                openNavigatorApp( context, appContext, intentStarter, lat1, lon1, lat2, lon2, addr, testNav, testMap );
                return;
            }
            else
            if ( isProgorodInstalled(context))    // Проверяем, если ли "Прогород"
            {
                openProgorodApp( appContext, intentStarter, lat1, lon1, lat2, lon2);
                return;
            }
            else
                errorMsg = "Карты не обнаружены.\nУстановите Яндекс.Навигатор, Яндекс.Карты или Прогород.";
        }
        else if ( param.equalsIgnoreCase( "ymap" )) // Яндекс
        {
            if ( isYandexAvailable(context, false, true))
            {
                testMap = true;
                openNavigatorApp( context, appContext, intentStarter, lat1, lon1, lat2, lon2, addr, testNav, testMap );
                return;
            }
            else
                errorMsg = "Карты не обнаружены.\nУстановите Яндекс.Карты.";
        }
        else if ( param.equalsIgnoreCase( "ynavi" )) // Яндекс.Навигатор
        {
            if ( isYandexAvailable(context, true, false ))
            {
                testNav = true;
                openNavigatorApp( context, appContext, intentStarter, lat1, lon1, lat2, lon2, addr, testNav, testMap );
                return;
            }
            else
                errorMsg = "Карты не обнаружены.\nУстановите Яндекс.Навигатор.";
        }
        else if ( param.equalsIgnoreCase( "progorod" )) // Прогород
        {
            if ( isProgorodInstalled(context))
            {
                openProgorodApp(appContext, intentStarter, lat1, lon1, lat2, lon2);
                return;
            }
            else
                errorMsg = "Карты не обнаружены.\nУстановите Прогород.";
        }
        else if ( param.equalsIgnoreCase( "google" )) // Google
        {
            if ( isGoogleMapsInstalled(context))
            {
                // Определяем параметры расположения
                int zoom = Integer.valueOf(ServerConfig.getInstance().getSettings(context).getString(90, "15"));
                openGoogleMaps( appContext, intentStarter, lat1, lon1, lat2, lon2, zoom);
                return;
            }
            else
            {
                // Only the Google branch answers a missing app with a dialog that has install and
                // cancel buttons. The return keeps showError below from also running.
                final AlertDialog.Builder builder = new AlertDialog.Builder( context );
                builder.setMessage("Карты не обнаружены.\nУстановите Google-карты.");
                builder.setCancelable(true);
                builder.setPositiveButton("Установить", new OkClickListener(context));
                builder.setNegativeButton("Отмена", new CancelClickListener());
                builder.create().show();
                return;
            }
        }
        else
            return;

        // Ошибка
        appContext.showErrorDialog(errorMsg);
    }

    /**
     * Открываем навигационное приложение для задания маршрута или просмотра точки на карте
     * @param context Контекст
     * @param appContext Контекст приложения
     * @param intentStarter Предпочтения запуска активити
     * @param lat1 Начальная точка - широта
     * @param lon1 Начальная точка - долгота
     * @param lat2 Конечная точка - широта
     * @param lon2 Конечная точка - долгота
     * @param desc Описание СТР ПУН для отображения на карте
     * @param testNav Разрешено ли использование Навигатора
     * @param testMaps Разрешено ли использование карт
     */
    static void openNavigatorApp( Context context, AppContext appContext, IntentStarter intentStarter, double lat1, double lon1, double lat2, double lon2, String desc, boolean testNav, boolean testMaps )
    {
        // Определяем параметры расположения
        boolean start = !SpeedCalculator.isZeroPoint(lat1, lon1);
        boolean finish = !SpeedCalculator.isZeroPoint(lat2, lon2);
        // This carries the same integer-parsing rule as the Google branch. The zoom is only put
        // into the show-point intent.
        int zoom = Integer.valueOf(ServerConfig.getInstance().getSettings(context).getString(90, "15"));
        Intent intent = null;

        // A zero point counts as "not set". A known start with an unknown finish falls through to
        // the message branch, just like two unknown points.
        if ( start && finish )   // Задан маршрут
        {
            intent = createBuildRouteIntent( testNav, testMaps );
            if ( intent == null )
                return;

            intent.putExtra( "lat_from", lat1 );
            intent.putExtra( "lon_from", lon1 );
            intent.putExtra( "lat_to", lat2 );
            intent.putExtra( "lon_to", lon2 );
        }
        else
        if ( !start && finish )
        {
            // Задана только конечная точка - показываем ее на карте
            intent = createShowPointIntent( testNav, testMaps );
            if ( intent == null )
                return;

            intent.putExtra( "lat", lat2 );
            intent.putExtra( "lon", lon2 );
            intent.putExtra( "zoom", zoom );
            intent.putExtra( "desc", desc );
        }
        else
        {
            // Neither point is known, or only the start is, so there is nothing to show.
            appContext.showMessageDialog("Невозможно показать точку на карте - координаты не определены");
            return;
        }

        // Запускаем карту
        intentStarter.startActivity(intent, "Не удалось открыть карту");
    }

    /**
     * Создаем Intent для заказа маршрута между двумя точками
     * @param testNav Разрешено ли использование Навигатора
     * @param testMaps Разрешено ли использование карт
     */
    static Intent createBuildRouteIntent( boolean testNav, boolean testMaps )
    {
        final Intent intent;
        // This relies on yandexNaviAvailable and yandexMapsAvailable having been set by
        // isYandexAvailable. Flags that were never probed stay false, and the method returns null.
        // When both apps are allowed, Navigator wins.
        if ( testNav && yandexNaviAvailable )       // Собираемся работать с Навигатором
        {
            intent = new Intent( "ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP" );
            intent.setPackage( "ru.yandex.yandexnavi" );
        }
        else if ( testMaps && yandexMapsAvailable )
        {
            intent = new Intent( "ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP" );
            intent.setPackage( "ru.yandex.yandexmaps" );
        }
        else
            return null;

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        return intent;
    }

    /**
     * Создаем Intent для отображения точки на карте
     * @param testNav Разрешено ли использование Навигатора
     * @param testMaps Разрешено ли использование карт
     */
    static Intent createShowPointIntent( boolean testNav, boolean testMaps )
    {
        final Intent intent;
        // This uses the same availability flags and the same Navigator-first order as
        // createBuildRouteIntent.
        if ( testNav && yandexNaviAvailable )       // Собираемся работать с Навигатором
        {
            intent = new Intent( "ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP" );
            intent.setPackage( "ru.yandex.yandexnavi" );
        }
        else if ( testMaps && yandexMapsAvailable )
        {
            intent = new Intent( "ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP" );
            intent.setPackage( "ru.yandex.yandexmaps" );
        }
        else
            return null;

        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        return intent;
    }

    /**
     * Запуск Прогорода и (по возможности) расчет маршрута
     * @param appContext Контекст приложения
     * @param intentStarter Предпочтения запуска активити
     * @param lat1 Начальная точка - широта
     * @param lon1 Начальная точка - долгота
     * @param lat2 Конечная точка - широта
     * @param lon2 Конечная точка - долгота
     */
    static void openProgorodApp( AppContext appContext, IntentStarter intentStarter, double lat1, double lon1, double lat2, double lon2)
    {
        // Определяем параметры расположения
        boolean start = !SpeedCalculator.isZeroPoint(lat1, lon1);
        boolean finish = !SpeedCalculator.isZeroPoint(lat2, lon2);

        if ( start && finish )   // Задан маршрут
        {
            final Intent intent = new Intent();
            intent.setAction("com.cdcom.naviapps.progorod.ROUTE");
            intent.addCategory("android.intent.category.DEFAULT");
            // Points are lat/lon pairs in order, start first. For example, (55.75, 37.61) to
            // (55.80, 37.50) gives {55.75, 37.61, 55.80, 37.50}. The VIEW branch below sends a
            // single pair.
            intent.putExtra("points", new double[]{lat1, lon1, lat2, lon2});

            // Запускаем ПрогОРОД
            intentStarter.sendBroadcast(intent, "Не удалось открыть карту");
        }
        else
        if ( !start && finish )
        {
            final Intent intent = new Intent();
            // The VIEW broadcast is limited to the app's package. The ROUTE broadcast above is
            // not.
            intent.setPackage("com.cdcom.naviapps.progorod");
            intent.setAction("com.cdcom.naviapps.progorod.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("points", new double[]{lat2, lon2});

            // Запускаем ПрогОРОД
            intentStarter.sendBroadcast(intent, "Не удалось открыть карту");
        }
        else
            appContext.showMessageDialog("Невозможно показать точку на карте - координаты не определены");
    }

    /**
     * Запуск Google приложения и (по возможности) расчет маршрута
     * @param appContext Контекст приложения
     * @param intentStarter Предпочтения запуска активити
     * @param lat1 Начальная точка - широта
     * @param lon1 Начальная точка - долгота
     * @param lat2 Конечная точка - широта
     * @param lon2 Конечная точка - долгота
     */
    private static void openGoogleMaps( AppContext appContext, IntentStarter intentStarter, double lat1, double lon1, double lat2, double lon2, int zoomLevel )
    {
        final Intent intent;
        final Uri uri;
        // Пытаемся проложить маршрут
        uri = Uri.parse( "google.navigation:" +
                "q=" + TextFormat.formatFixedDigits(lat2, 6) + "," + TextFormat.formatFixedDigits(lon2, 6) +
                "&mode=d" );
        intent = new Intent( Intent.ACTION_VIEW, uri );
        intent.setPackage( "com.google.android.apps.maps" );
        // This flag is needed for the same reason as in the Yandex intents.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        // Запускаем Google-карты
        intentStarter.startActivity(intent, "Не удалось открыть карту (Google)");
    }

    /**
     * Geocodes the address and returns true with coords filled. On any failure it returns false,
     * and the messages are shown only in debug builds.
     */
    public static final boolean fetchCoordinatesFromYandex(Context context, AppContext appContext, String address, Vector coords )
    {
        try
        {
            // Запускаем таск для получения данных локации от яндекса
            YandexLocatorTask task = new YandexLocatorTask(context, null, "", address);
            // prepare() must come before run(). The result is read as soon as run() returns, so
            // the whole lookup completes on the caller's thread.
            task.prepare();
            task.run();

            LocationResult result = task.getResult();

            // Accuracy must be present, numeric and below 100000. The negated comparison also
            // rejects NaN, because NaN < 100000 is false. A non-numeric string throws
            // NumberFormatException, which the catch below turns into false.
            if ( result == null || result.failed || TextFormat.isEmptyString(result.accuracy) || !(Double.parseDouble(result.accuracy) < 100000) )
            {
                if ( AppConfig.isDebug() )
                    appContext.showMessageDialog("Координаты от яндекса получить не смогли");
                return false;
            }

            // Заполняем массив полученными координатами
            coords.clear();
            coords.add( SpeedCalculator.convertCoordinate( Double.parseDouble(result.latitude) ) );
            coords.add( SpeedCalculator.convertCoordinate( Double.parseDouble(result.longitude) ) );
            coords.add( Double.parseDouble(result.accuracy));

            if ( AppConfig.isDebug() )
                appContext.showMessageOnUi("Получили координаты от яндекса: " + result.description);
            return true;
        }
        catch ( Exception e )
        {
            if ( AppConfig.isDebug() )
                ErrorLogger.log("Ошибка при получении данных яндекс локатора", e);
            return false;
        }
    }
}
