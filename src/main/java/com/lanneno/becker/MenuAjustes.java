/*
 * Settings menu that opens TelaAjustes with an integer extra "ajuste" that tells it which setting
 * to show: ajuste_horario_placa sends 1, ajuste_horario sends 2 and ajuste_motor sends 3.
 */
package com.lanneno.becker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MenuAjustes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ajustes);
    }

    public Intent abreTela(int ajuste){
        Intent i = new Intent(this, TelaAjustes.class);
        i.putExtra("ajuste",ajuste);
        return i;
    }

    public void ajuste_horario_placa(View v){
        startActivity(abreTela(1));
    }

    public void ajuste_horario(View v){
        startActivity(abreTela(2));
    }

    public void ajuste_motor(View v){
        startActivity(abreTela(3));
    }

    /**
     * Finishing returns to the screen that started this menu.
     */
    public void voltar(View v){
        finish();
    }
}
