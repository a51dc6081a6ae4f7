/*
 * Polls the board once a second while this screen is in the foreground and shows the status it
 * returns. onResume posts runnable to a main-thread Handler. Each run starts a worker thread for
 * the 10,10,C request and reposts itself, and the reply comes back through runOnUiThread to
 * atualizaString. atualizaString counts consecutive exp replies in exp and closes the screen on
 * the fifth. For a 10,10 reply it turns a bitmask field and two numeric fields into view changes
 * through the alteraTv overloads. onPause removes the pending run, which ends the polling.
 */
package com.lanneno.becker;

import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.shashank.sony.fancytoastlib.FancyToast;

public class TelaStatus extends AppCompatActivity {

    TextView txt_corrente, txt_frequencia, txt_direcao, txt_erro_rev, txt_seguranca, txt_manual_auto, txt_run;
    TextView text_avanca, text_recua, text_direita, text_esquerda, text_cabo;

    /**
     * Created with the activity on the main thread, so every posted run executes there.
     */
    Handler h = new Handler();
    // Consulta o status da placa a cada segundo
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The request waits for the board on its own thread; the reply is shown on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // s is effectively final, which lets the inner Runnable capture it and pass it
                    // unchanged, null included.
                    String s = new Connection().client("10,10,C", "192.168.4.10");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            atualizaString(s);
                        }
                    });
                }
            }).start();
            // Reposts itself, so polling continues until onPause removes it.
            h.postDelayed(runnable, 1000);
        }
    };

    /**
     * Counts consecutive exp replies. Any other non-null reply resets it, and a null reply leaves
     * it as it is.
     */
    int exp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_status);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        txt_corrente = findViewById(R.id.txt_status_corrente);
        txt_frequencia = findViewById(R.id.txt_status_frequencia);
        txt_erro_rev = findViewById(R.id.txt_status_rev);
        txt_seguranca = findViewById(R.id.txt_status_seguranca);
        txt_manual_auto = findViewById(R.id.txt_status_modo);
        text_avanca = findViewById(R.id.text_avanca);
        text_recua = findViewById(R.id.text_recua);
        text_direita = findViewById(R.id.text_direita);
        text_esquerda = findViewById(R.id.text_esquerda);
        text_cabo = findViewById(R.id.text_erro_cabo);
        txt_direcao = findViewById(R.id.txt_status_direcao);
    }

    public void atualizaString(String s) {
        if (s != null){
            if(s.equals("exp")){
                exp++;
                // Comparing with == 5 means the toast and finish happen once for a given run of
                // errors.
                if (exp == 5){
                    FancyToast.makeText(this, "Erro de conexão!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    finish();
                }
            } else {
                exp = 0;
            }
        } else {
            return;
        }
        // An exp reply also reaches this split but matches no prefix, so the views keep their last
        // state.
        String[] separa = s.split(",");
        if (separa[0].equals("10") && separa[1].equals("10")) {
            try {
                System.out.println(s);
                // O terceiro campo traz os estados da máquina codificados em bits
                if (getBit(separa[2], 0)) {
                    alteraTv(txt_manual_auto, "AUTOMÁTICO", R.drawable.bordaligado);
                } else {
                    alteraTv(txt_manual_auto, "MANUAL", R.drawable.desmarcado);
                }
                if (getBit(separa[2], 1)) {
                    alteraTv(text_avanca, R.drawable.bordaligado);
                } else {
                    alteraTv(text_avanca, R.drawable.desmarcado);
                }
                if (getBit(separa[2], 2)) {
                    alteraTv(text_recua, R.drawable.bordaligado);
                } else {
                    alteraTv(text_recua, R.drawable.desmarcado);
                }
                if (getBit(separa[2], 3)) {
                    alteraTv(text_esquerda, R.drawable.bordaligado);
                } else {
                    alteraTv(text_esquerda, R.drawable.desmarcado);
                }
                if (getBit(separa[2], 4)) {
                    alteraTv(text_direita, R.drawable.bordaligado);
                } else {
                    alteraTv(text_direita, R.drawable.desmarcado);
                }
                if (!getBit(separa[2], 5)) {
                    text_cabo.setVisibility(View.GONE);
                } else {
                    text_cabo.setVisibility(View.VISIBLE);
                }
                if (getBit(separa[2], 6)) {
                    if (getBit(separa[2], 9)) {
                        alteraTv(txt_direcao, "RECUANDO", R.drawable.bordaligado);
                    } else {
                        alteraTv(txt_direcao, "AVANÇANDO", R.drawable.bordaligado);
                    }
                } else {
                    alteraTv(txt_direcao, "DESLIGADO", R.drawable.bordadesligado);
                }
                if (!getBit(separa[2], 7)) {
                    txt_erro_rev.setVisibility(View.GONE);
                } else {
                    txt_erro_rev.setVisibility(View.VISIBLE);
                }
                // Inverted compared with bits 5 and 7: here a set bit hides the text.
                if (getBit(separa[2], 8)) {
                    txt_seguranca.setVisibility(View.GONE);
                } else {
                    txt_seguranca.setVisibility(View.VISIBLE);
                }
                alteraTv(txt_frequencia, "FREQUÊNCIA: " + separa[3] + " Hz");
                float corrente = Float.parseFloat(separa[4]);
                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                alteraTv(txt_corrente, "CORRENTE: " + String.format("%.1f", corrente) + " A");

            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Parses the field again on each call. The unsigned shift brings the wanted bit to the bottom:
     * 6 at index 1 gives 3, whose low bit is 1.
     */
    public boolean getBit(String campo, int index) {
        return ((Integer.parseInt(campo) >>> index) & 1) != 0;
    }

    /**
     * Sets text and background together, and only when the text differs, so a state whose label is
     * unchanged keeps its background. When called on the UI thread, runOnUiThread runs the change
     * at once.
     */
    public void alteraTv(TextView tv, String texto, int fundo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(tv.getText().toString().equals(texto))) {
                    tv.setText(texto);
                    tv.setBackgroundResource(fundo);
                }
            }
        });
    }

    public void alteraTv(TextView tv, String texto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(tv.getText().toString().equals(texto))) {
                    tv.setText(texto);
                }
            }
        });
    }

    /**
     * Unlike the text variants, this sets the background on every poll.
     */
    public void alteraTv(TextView tv, int fundo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv.setBackgroundResource(fundo);
            }
        });
    }

    public void sair(View v){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // post runs the first poll without delay; later polls come from the runnable reposting
        // itself.
        h.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the next repost. A worker thread that has already started still delivers its
        // reply through runOnUiThread.
        h.removeCallbacks(runnable);
    }

}
