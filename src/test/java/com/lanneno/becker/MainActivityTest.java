/*
 * Drives MainActivity and its settings menu under Robolectric, setting Wi-Fi, connectivity,
 * location and permission state through shadows before or after launch. Each test launches through
 * start(), which keeps the ActivityController so a test can later pause and resume the same
 * activity. Helpers find buttons by their label, read the resource a view's background came from,
 * and move the paused main looper forward so that delayed handlers and dialog listeners run. Tests
 * judge each step by the toast, dialog, saved network or started intent it leaves behind. The
 * WifiOff shadow applies only to the one test that needs saved networks to read as null.
 */
package com.lanneno.becker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All six are granted together in the first test so permissionok comes out true; that test
     * then denies only fine location, so the toast is expected to list that single permission.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set when JUnit creates the instance for a test, so each test reads the application and
     * WifiManager that Robolectric prepared for that test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Set by start(); resumeShowsConnectionStateAndAsksForGps pauses and resumes through it.
     */
    ActivityController<MainActivity> controller;

    /** Starts the app as Android does, through the manifest's launcher intent. */
    MainActivity start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the activity's
        // resume-time work, such as the permission check and the GPS dialog, has already run when
        // start() returns.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    /** Puts the phone on the network ssid; connected false leaves it with no active network. */
    void joinWifi(String ssid, boolean connected) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null makes the active network read as absent even though the SSID is set, which
        // settingsAndStatusOpenOnlyOnTheBoardsNetwork uses to show that a matching SSID alone is
        // not enough.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Returns the drawable resource id the background was created from, so tests compare against
     * R.drawable ids instead of Drawable objects.
     */
    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Searches only the direct children of screen, not nested groups, and needs the exact label; a
     * caller passes an inner layout, such as layout_horario_placa, when the button sits deeper.
     */
    static void click(View screen, String text) {
        ViewGroup group = (ViewGroup) screen;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                child.performClick();
                return;
            }
        }
        // Naming the missing label makes a renamed or moved button fail with a clear message.
        throw new AssertionError("no button " + text);
    }

    static View screen(android.app.Activity activity) {
        // The first child of android.R.id.content is the root of the layout the activity set as
        // its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The dialog's positive button; its listener runs through the main looper. */
    static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Zero millis runs only what is already due, without moving the looper clock.
        idle(0);
    }

    static void idle(long millis) {
        // The looper clock advances by millis and every task due up to then runs; idle(500) and
        // idle(10500) in the tests rely on this to reach the app's delayed checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherStartsMainActivityAndPermissionsAreChecked() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With every permission granted, the check in the launched activity sets permissionok.
        assertTrue(start().permissionok);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A second launch after denying one permission must show the toast naming it in brackets
        // and the warning dialog.
        MainActivity activity = start();
        assertFalse(activity.permissionok);
        assertEquals("Permissão negada\n[" + Manifest.permission.ACCESS_FINE_LOCATION + "]", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Ao negar permissões"));
    }

    @Test
    public void connectSucceeds() {
        MainActivity activity = start();
        // Clicking CONECTAR must save the board's network and enable it before any connection
        // exists.
        click(screen(activity), "CONECTAR");
        assertEquals("CONECTANDO...", ShadowToast.getTextOfLatestToast());
        // Index 0 holds this save because the test started with no configured networks.
        WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
        // SSID and key carry the literal double quotes WifiConfiguration expects around ASCII
        // values.
        assertEquals("\"ACME_RASPADOR\"", saved.SSID);
        assertEquals("\"0123456789\"", saved.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(saved.networkId));

        joinWifi("ACME_RASPADOR", true);
        // After the phone joins, 500 ms of looper time lets the app's pending check see the
        // connection and mark the button connected.
        idle(500);
        assertEquals("CONECTADO!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bordaligado, background(activity.bt_conectar));
    }

    @Test
    public void failedConnectionOffersNetworkScan() {
        MainActivity activity = start();
        // Calls the click handler directly with a null View; with no network ever joined, 10.5 s
        // of looper time runs the app past its wait and into the error dialog.
        activity.conectar(null);
        idle(10500);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ERRO DE CONEXÃO", shadowOf(error).getTitle().toString());
        assertTrue(error.isShowing());

        // The error dialog is reused: a second failure shows the same one again, never a second.
        error.dismiss();
        activity.conectar(null);
        idle(10500);
        // The same dialog object comes back after the second failure and after reconectar, so the
        // app keeps one error dialog instead of stacking new ones.
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(error.isShowing());
        activity.reconectar();
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());

        // An empty scan lists nothing.
        press(error);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        assertEquals("BUSCANDO REDES...", ShadowToast.getTextOfLatestToast());
        // The results broadcast is delivered through the main looper, hence idle(0) before
        // checking.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(0);
        // An empty scan opens no list, so the latest dialog is still the error dialog.
        assertSame(error, ShadowAlertDialog.getLatestAlertDialog());

        // The dialog is shown again so its positive button can start a second search.
        error.show();
        press(error);
        // The list keeps the scan's order, so the second result sits at index 1.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("OUTRA", "", "", 0, 0),
                ShadowScanResult.newInstance("ACME_RASPADOR_2", "", "", 0, 0)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(0);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Selecione a rede:", shadowOf(list).getTitle().toString());
        assertEquals("ACME_RASPADOR_2", shadowOf(list).getAdapter().getItem(1));

        // Picking an entry connects to that network with the same key as the board's own network.
        shadowOf(list).clickOnItem(1);
        assertEquals("CONECTANDO...", ShadowToast.getTextOfLatestToast());
        // Index 2 because the networks saved by the earlier connection attempts come first in the
        // list.
        WifiConfiguration picked = wifi.getConfiguredNetworks().get(2);
        assertEquals("\"ACME_RASPADOR_2\" \"0123456789\"", picked.SSID + " " + picked.preSharedKey);
    }

    @Test
    public void settingsAndStatusOpenOnlyOnTheBoardsNetwork() {
        MainActivity activity = start();
        View screen = screen(activity);
        // With no connection at all, AJUSTES only shows a toast.
        click(screen, "AJUSTES");
        assertEquals("Sem conexão!", ShadowToast.getTextOfLatestToast());
        // On a different network, STATUS starts no activity.
        joinWifi("OUTRA", true);
        click(screen, "STATUS");
        assertNull(shadowOf(activity).getNextStartedActivity());
        joinWifi("ACME_RASPADOR", false);
        assertFalse(activity.retornaSsid("ACME_RASPADOR"));

        // Only the board's SSID with an active connection lets STATUS open TelaStatus.
        joinWifi("ACME_RASPADOR", true);
        click(screen, "STATUS");
        assertEquals(TelaStatus.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(screen, "AJUSTES");
        Intent menu = shadowOf(activity).getNextStartedActivity();
        // The menu is built from the intent AJUSTES actually started, so it receives whatever
        // extras MainActivity put there.
        MenuAjustes menuAjustes = Robolectric.buildActivity(MenuAjustes.class, menu).setup().get();
        View buttons = screen(menuAjustes);
        String[] labels = {"RELÓGIO DA PLACA", "HORÁRIOS DE PARTIDA", "MOTOR"};
        // Labels are in button order, so button n must send ajuste n; getIntExtra falls back to 0,
        // which fails the check if the extra is missing.
        for (int ajuste = 1; ajuste <= 3; ajuste++) {
            click(buttons, labels[ajuste - 1]);
            Intent tela = shadowOf(menuAjustes).getNextStartedActivity();
            assertEquals(TelaAjustes.class.getName(), tela.getComponent().getClassName());
            assertEquals(ajuste, tela.getIntExtra("ajuste", 0));
        }
        click(buttons, "VOLTAR");
        assertTrue(menuAjustes.isFinishing());
    }

    @Test
    public void resumeShowsConnectionStateAndAsksForGps() {
        // GPS is off before launch so the resume-time check shows its dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start();
        // No Wi-Fi connection yet, so the connect button keeps its plain background.
        assertEquals(R.drawable.botao, background(activity.bt_conectar));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HABILITAR GPS", shadowOf(gps).getTitle().toString());
        press(gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        joinWifi("ACME_RASPADOR", true);
        // The background changes only after pause and resume, showing the connection state is
        // checked again on each resume.
        controller.pause().resume();
        assertEquals(R.drawable.bordaligado, background(activity.bt_conectar));
    }

    @Test
    public void exitForgetsTheBoardsNetworkAndBackStays() {
        // Two saved networks, one of them the board's, so the exit can be seen to remove just that
        // one.
        WifiConfiguration board = new WifiConfiguration(), other = new WifiConfiguration();
        board.SSID = "\"ACME_RASPADOR\"";
        other.SSID = "\"OUTRA\"";
        wifi.addNetwork(board);
        wifi.addNetwork(other);
        MainActivity activity = start();

        // Back does not close the app; it only points the user to SAIR.
        activity.onBackPressed();
        assertEquals("PRESSIONE 'SAIR' PARA ENCERRAR!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        click(screen(activity), "SAIR");
        // SAIR removes only the board's network and leaves the other saved one.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"OUTRA\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertTrue(activity.isFinishing());
    }

    /** As on a phone, the saved networks are null while Wi-Fi is off. */
    @Implements(WifiManager.class)
    public static class WifiOff extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // isWifiEnabled reads the shadow's state, which exitWithWifiOff switches off before
            // launch.
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    @Test
    @Config(shadows = WifiOff.class)
    public void exitWithWifiOff() {
        // Turned off before launch so the app sees null saved networks from the start.
        wifi.setWifiEnabled(false);
        MainActivity activity = start();
        // Exiting with null saved networks must still finish the activity.
        activity.sair(null);
        assertTrue(activity.isFinishing());
    }
}
