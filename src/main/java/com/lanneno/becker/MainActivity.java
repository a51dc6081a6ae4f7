/*
 * Main screen that joins the phone to the board's Wi-Fi network and allows the settings and status
 * screens only while that network is active. onCreate requests the Wi-Fi, network and location
 * permissions. onResume styles the connect button from retornaSsid and asks for location to be
 * enabled when the phone is not connected. conectar and the network picker each start an
 * asynchronous WifiUtils connection that reports to checkResult. On failure, checkResult opens the
 * error dialog, whose button scans for networks and passes the results through getScanResults to
 * alerta. sair disconnects and forgets the board network before closing.
 */
package com.lanneno.becker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    LocationManager manager;
    WifiManager wifiManager;

    /**
     * conectar joins this network, and removeDesconecta and the navigation checks match against
     * it.
     */
    String ssid = "ACME_RASPADOR";

    /**
     * alerta also uses this password for whichever network the user picks.
     */
    String password = "0123456789";

    Button bt_conectar;

    AlertDialog dialog;

    boolean permissionok = false;

    /**
     * TedPermission calls onPermissionGranted only when every requested permission is granted, and
     * permissionok is set only there.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            permissionok = true;
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(MainActivity.this,"Permissão negada\n"+
                    deniedPermissions.toString(),Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With permitAll, blocking network or disk calls made on the main thread do not trigger
        // StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        bt_conectar = findViewById(R.id.bt_conexao);

        // The prompt appears only for permissions not yet granted. If any are denied, the denied
        // message and a button to the app settings appear, and the listener shows a toast listing
        // them.
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("Ao negar permissões, a aplicação não funcionará " +
                        "corretamente. Habilite nas configurações")
                .setPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .setGotoSettingButton(true)
                .check();

    }

    /**
     * The settings menu opens only while the phone is connected to the board network.
     */
    public void tela_ajustes(View v){
            if (retornaSsid(ssid)) {
                startActivity(new Intent(this, MenuAjustes.class));
            } else {
                Toast.makeText(this, "Sem conexão!", Toast.LENGTH_SHORT).show();
            }
    }

    public void tela_status(View v){
        if(retornaSsid(ssid)) {
            Intent i = new Intent(this, TelaStatus.class);
            startActivity(i);
        }else {
            Toast.makeText(this, "Sem conexão!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The board network is removed before finish, so the phone does not stay joined to it after
     * the app closes.
     */
    public void sair(View v){
        removeDesconecta();
        finish();
    }
    /**
     * A failed attempt shows the connection-error dialog. Only success turns the button to the
     * connected style.
     */
    private void checkResult(boolean isSuccess){
        System.out.println("check result");
            if (isSuccess) {
                Toast.makeText(this, "CONECTADO!", Toast.LENGTH_SHORT).show();
                bt_conectar.setBackgroundResource(R.drawable.bordaligado);
            } else {
                reconectar();
            }
    }

    @Override
    public void onResume(){
        super.onResume();

        System.out.println("onResume");

        // When the phone is off the board network, the button takes its default style, and the GPS
        // dialog is shown only if the GPS provider is off.
        if(!retornaSsid(ssid)){
            bt_conectar.setBackgroundResource(R.drawable.botao);
            if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                showGpsDisabledDialog();
            }
        }else{
            bt_conectar.setBackgroundResource(R.drawable.bordaligado);
        }
    }

    private void getScanResults( @NonNull List<ScanResult> results){

        if(!results.isEmpty()){

            // getView is overridden so each row's text is black whatever the theme's color.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTextColor(Color.BLACK);
                    return view;
                }
            };
            // Each scan result adds one row, so an SSID seen from several access points appears
            // several times.
            for(int i=0;i<results.size();i++){
                arrayAdapter.add(results.get(i).SSID);
            }
            alerta(arrayAdapter);
        }
        else{
            System.out.println("nao achei nada");
        }
    }

    public void conectar(View v){
        // The connection runs asynchronously with a 10000 ms timeout. The toast appears right
        // away, before checkResult gets the outcome.
        WifiUtils.withContext(getApplicationContext()).connectWith(ssid, password).setTimeout(10000).onConnectionResult(this::checkResult).start();
        Toast.makeText(this, "CONECTANDO...", Toast.LENGTH_SHORT).show();
    }

    public void showGpsDisabledDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("HABILITAR GPS");
        builder.setMessage("Habilite o GPS para utilizar a aplicação");
        // The lambda's dialog parameter shadows the field, so only this GPS dialog is cancelled.
        builder.setNegativeButton("CANCELAR", (dialog, id) -> dialog.cancel());
        builder.setPositiveButton("HABILITAR", (dialog, id) -> {
            dialog.cancel();
            ativaGps();
        });

        AlertDialog d = builder.create();

        d.show();
    }

    public void ativaGps(){
        // After returning from the system location settings, onResume checks the connection again.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    public void alerta(final ArrayAdapter<String> arrayAdapter){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Selecione a rede:");
        builderSingle.setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss());

        // which is the row's index in the adapter, so getItem returns the SSID shown in that row.
        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            String strName = arrayAdapter.getItem(which);
            WifiUtils.withContext(getApplicationContext()).connectWith(strName, password).setTimeout(10000).onConnectionResult(this::checkResult).start();
            Toast.makeText(this, "CONECTANDO...", Toast.LENGTH_SHORT).show();
        });
        builderSingle.show();

    }

    public void reconectar(){
        System.out.println("reconectar");
        // The dialog is built once and reused. Later failures only show it again if it is hidden,
        // so repeated failures do not stack dialogs.
        if(dialog==null) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("ERRO DE CONEXÃO");
            builder1.setMessage("Verifique a placa e tente buscar redes novamente.");
            builder1.setPositiveButton("BUSCAR REDES", (dialog, which) -> {
                WifiUtils.withContext(getApplicationContext()).scanWifi(this::getScanResults).start();
                Toast.makeText(this, "BUSCANDO REDES...", Toast.LENGTH_SHORT).show();
            });
            // The handler is empty, but the button still dismisses the dialog.
            builder1.setNegativeButton("CANCELAR", (dialog, which) -> {
            });
            dialog = builder1.create();
            dialog.show();
        }else if(!dialog.isShowing()){
            dialog.show();
        }
    }

    public void removeDesconecta(){
        // Disconnecting first means the board network is not the active one when its saved entry
        // is removed.
        wifiManager.disconnect();
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // The list is null while Wi-Fi is turned off.
        if(list == null){
            return;
        }
        for(WifiConfiguration config : list){
            // Saved entries keep the SSID in double quotes, so the plain name is wrapped before
            // comparing, and every matching entry is removed.
            if(config.SSID != null && config.SSID.equals("\"" + ssid + "\"")){
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    /**
     * Returns true only when the current Wi-Fi SSID equals the quoted name and the active network
     * is connected. When there is no connection info, SSID or active network, the
     * NullPointerException is caught and the result is false.
     */
    public boolean retornaSsid(String rede){

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return(wifiManager.getConnectionInfo().getSSID().
                    equals("\"" + rede + "\"") && connectivityManager.getActiveNetworkInfo().isConnected());
        }catch (NullPointerException e){
            return false;
        }
    }

    @Override
    public void onBackPressed(){
        // Back does not leave this screen, so the user must exit through sair, which removes the
        // network.
        Toast.makeText(this,"PRESSIONE 'SAIR' PARA ENCERRAR!",Toast.LENGTH_SHORT).show();
    }
}
