/*
 * Shows one of three settings panels, picked by the "ajuste" intent extra, and trades
 * comma-separated command strings ending in ",C" with a board through Connection.client. Every
 * reply goes to atualizaString, which splits it on commas and uses the first two fields to choose
 * which views to fill or which toast to show. onResume reads the current values for panels 1 and
 * 3, and a selection in spinner_horario reads one schedule entry for panel 2. The salvar1, salvar2
 * and salvar3 methods write values back. The plus and minus buttons only change the displayed
 * text, clamped to each field's range, and nothing is sent until a salvar method runs.
 */
package com.lanneno.becker;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TelaAjustes extends AppCompatActivity {

    LinearLayout layout_horario, layout_horario_placa, layout_motor;
    Spinner spinner_horario, spinner_horario_hr, spinner_horario_min;
    TextView text_frequencia, text_corrente, txt_horario_placa, text_tempo, text_tempo_corrente, text_tentativas;
    Button bt_mais_corrente, bt_menos_corrente, bt_mais_freq, bt_menos_freq, bt_mais_tempo, bt_menos_tempo, bt_mais_tenta, bt_menos_tenta, bt_mais_tempo_corrente, bt_menos_tempo_corrente;
    /**
     * ajuste picks the visible panel and which read onResume sends. It is set only in onCreate,
     * from the launching intent.
     */
    int ajuste, i = 1, valor_corrente;
    List<Horario> lista_horarios;
    Horario horario;
    boolean libera=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_ajustes);
        // Allows every operation on the main thread. All Connection.client calls in this activity
        // run there: onResume, the spinner listener and the salvar methods call it directly and
        // use its returned string.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing extra falls back to 1, the panel with the board date text.
        ajuste = getIntent().getIntExtra("ajuste", 1);
        layout_horario_placa = findViewById(R.id.layout_horario_placa);
        layout_horario = findViewById(R.id.layout_horario);
        layout_motor = findViewById(R.id.layout_motor);
        // Each value leaves exactly one layout visible. 1 keeps layout_horario_placa, 2 keeps
        // layout_horario, and any other value, not just 3, keeps layout_motor.
        if(ajuste == 1){
            layout_horario.setVisibility(View.GONE);
            layout_motor.setVisibility(View.GONE);
        } else if(ajuste == 2) {
            layout_horario_placa.setVisibility(View.GONE);
            layout_motor.setVisibility(View.GONE);
        } else {
            layout_horario_placa.setVisibility(View.GONE);
            layout_horario.setVisibility(View.GONE);
        }

        text_corrente = findViewById(R.id.edit_corrente);
        text_frequencia = findViewById(R.id.edit_frequencia);
        txt_horario_placa = findViewById(R.id.txt_hora_placa);
        text_tempo = findViewById(R.id.text_tempo);
        text_tentativas = findViewById(R.id.text_tenta);
        text_tempo_corrente = findViewById(R.id.text_tempo_corrente);
        spinner_horario = findViewById(R.id.spinner_horario);
        spinner_horario_hr = findViewById(R.id.spinner_hr);
        spinner_horario_min = findViewById(R.id.spinner_min);
        bt_mais_corrente = findViewById(R.id.bt_mais_cor);
        bt_menos_corrente = findViewById(R.id.bt_menos_cor);
        bt_mais_freq = findViewById(R.id.bt_mais_freq);
        bt_menos_freq = findViewById(R.id.bt_menos_freq);
        bt_menos_tempo = findViewById(R.id.bt_menos_tempo);
        bt_mais_tempo = findViewById(R.id.bt_mais_tempo);
        bt_mais_tenta = findViewById(R.id.bt_mais_tenta);
        bt_menos_tenta = findViewById(R.id.bt_menos_tenta);
        bt_mais_tempo_corrente = findViewById(R.id.bt_mais_tempo_corrente);
        bt_menos_tempo_corrente = findViewById(R.id.bt_menos_tempo_corrente);

        lista_horarios = new ArrayList<>();

        bt_menos_freq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one and clamps to 0..100. The upper clamp matters when the text
                // came from a board reply above range: 150 becomes 149, then 100.
                int valor = Integer.parseInt(text_frequencia.getText().toString()) - 1;
                if (valor > 100) {
                    valor = 100;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_frequencia.setText(String.valueOf(valor));

            }
        });

        // Returning false leaves the long press unconsumed, so the click listener also fires when
        // the finger lifts. The total step is 10: 50 goes to 41 here, then to 40.
        bt_menos_freq.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int valor = Integer.parseInt(text_frequencia.getText().toString()) - 9;
                if (valor > 100) {
                    valor = 100;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_frequencia.setText(String.valueOf(valor));
                return false;
            }
        });

        bt_mais_freq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same clamp as the minus button, so 100 stays 100.
                int valor = Integer.parseInt(text_frequencia.getText().toString()) + 1;
                if (valor > 100) {
                    valor = 100;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_frequencia.setText(String.valueOf(valor));
            }
        });

        // A long press adds 9, and as on the minus button the click adds one more. 95 becomes 100
        // here and stays 100 after the click.
        bt_mais_freq.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int valor = Integer.parseInt(text_frequencia.getText().toString()) + 9;
                if (valor > 100) {
                    valor = 100;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_frequencia.setText(String.valueOf(valor));
                return false;
            }
        });

        // A corrente é ajustada em décimos de ampère (0.0 a 12.0)
        bt_menos_corrente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on an integer count of tenths so one press moves the value by 0.1. Text
                // 2.5 gives 25 - 1 = 24, shown as 2.4. At 0.0 the clamp brings -1 back to 0, shown
                // as 0.0.
                float valor = Float.parseFloat(text_corrente.getText().toString())*10 - 1;
                if (valor > 120) {
                    valor = 120;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_corrente.setText(String.valueOf(valor/10));
            }
        });

        bt_mais_corrente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the minus button: 12.0 gives 121, which is clamped to 120 and shown as
                // 12.0.
                float valor = Float.parseFloat(text_corrente.getText().toString())*10 + 1;
                if (valor > 120) {
                    valor = 120;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_corrente.setText(String.valueOf(valor/10));
            }
        });

        bt_menos_tempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time field steps by one within 0..100 and has no long-press shortcut.
                int valor = Integer.parseInt(text_tempo.getText().toString()) - 1;
                if (valor > 100) {
                    valor = 100;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_tempo.setText(String.valueOf(valor));
            }
        });

        bt_mais_tempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int valor = Integer.parseInt(text_tempo.getText().toString()) + 1;
                if (valor > 100) {
                    valor = 100;
                }
                if (valor < 0) {
                    valor = 0;
                }
                text_tempo.setText(String.valueOf(valor));
            }
        });

        bt_mais_tenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attempts have no upper bound. Only the minus button clamps, at 1.
                int valor = Integer.parseInt(text_tentativas.getText().toString()) + 1;
                text_tentativas.setText(String.valueOf(valor));
            }
        });

        bt_menos_tenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor is 1, so 1 minus one stays 1.
                int valor = Integer.parseInt(text_tentativas.getText().toString()) - 1;
                if (valor < 1) {
                    valor = 1;
                }
                text_tentativas.setText(String.valueOf(valor));
            }
        });

        bt_menos_tempo_corrente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same floor of 1 as the attempts field, with no upper bound.
                int valor = Integer.parseInt(text_tempo_corrente.getText().toString()) - 1;
                if (valor < 1) {
                    valor = 1;
                }
                text_tempo_corrente.setText(String.valueOf(valor));
            }
        });

        bt_mais_tempo_corrente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor only changes values that were parsed below 0: -5 becomes -4, then 1.
                int valor = Integer.parseInt(text_tempo_corrente.getText().toString()) + 1;
                if (valor < 1) {
                    valor = 1;
                }
                text_tempo_corrente.setText(String.valueOf(valor));
            }
        });

        // salvar2 sends the selected positions as the hour and minute. A 30,10 reply selects the
        // position equal to the received numbers, so position n must hold value n in both arrays.
        spinner_horario_hr.setAdapter(ArrayAdapter.createFromResource(this, R.array.array_hr, R.layout.layout_spinner2));

        spinner_horario_min.setAdapter(ArrayAdapter.createFromResource(this, R.array.array_min, R.layout.layout_spinner2));

        spinner_horario.setAdapter(ArrayAdapter.createFromResource(this, R.array.array_horarios, R.layout.layout_text_spinner));
        // Each selection asks the board for one schedule entry, numbered from 1, so position 0
        // sends 30,10,1,C. The reply fills the hour and minute spinners through atualizaString.
        spinner_horario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                atualizaString(new Connection().client("30,10," + (position + 1) + ",C", "192.168.4.10"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Uses Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7, the same value salvar1 sends.
     * Any value outside 1..6, including 0 or 8, falls through to Sábado.
     */
    public String diaSemana(int dia) {
        if (dia == 1) {
            return "Domingo";
        } else if (dia == 2) {
            return "Segunda";
        } else if (dia == 3) {
            return "Terça";
        } else if (dia == 4) {
            return "Quarta";
        } else if (dia == 5) {
            return "Quinta";
        } else if (dia == 6) {
            return "Sexta";
        } else {
            return "Sábado";
        }

    }

    // Resposta da placa: campos separados por vírgula, os dois primeiros identificam o comando
    public void atualizaString(String s) {
        // A null reply does nothing: no toast and no change to any view.
        if (s != null) {
            System.out.println("recebido: "+s);
            // The exact reply exp is treated as a failed exchange and ends handling here.
            if(s.equals("exp")){
                FancyToast.makeText(this, "Erro ao receber/gravar dados!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                return;
            }
            try {
                // The field-0 and field-1 pairs checked below all differ, so at most one branch
                // acts on a given reply.
                String[] separa = s.split(",");
                if (separa[0].equals("20") && separa[1].equals("10")) {
                    // Fields 2..8 are hour, minute, second, weekday, day, month and year, the
                    // order salvar1 writes them. They are joined exactly as received, with no zero
                    // padding added.
                    String data = diaSemana(Integer.parseInt(separa[5])) + ", " + separa[6] + "/" + separa[7] + "/" + separa[8] + " " + separa[2] + ":" + separa[3] + ":" + separa[4];
                    txt_horario_placa.setText(data);
                    FancyToast.makeText(this, "Dados recebidos!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
                if (separa[0].equals("20") && separa[1].equals("11")) {
                    FancyToast.makeText(this, "Dados Gravados!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
                if (separa[0].equals("30") && separa[1].equals("10")) {
                    Horario horario = new Horario();
                    horario.setId(Integer.parseInt(separa[2]));
                    horario.setHr(Integer.parseInt(separa[3]));
                    horario.setMin(Integer.parseInt(separa[4]));
                    // The hour must be under 24 and the minute under 60 to be shown. For example,
                    // 30,10,2,24,0 leaves both spinners unchanged and shows the invalid-data
                    // toast.
                    if (Integer.parseInt(separa[3]) < 24 && Integer.parseInt(separa[4]) < 60) {
                        spinner_horario_hr.setSelection(Integer.parseInt(separa[3]));
                        spinner_horario_min.setSelection(Integer.parseInt(separa[4]));
                        FancyToast.makeText(this, "Dados recebidos!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    } else {
                        FancyToast.makeText(this, "Dados recebidos inválidos!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                }
                if (separa[0].equals("30") && separa[1].equals("11")) {
                    FancyToast.makeText(this, "Dados Gravados!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
                // The field order matches salvar3: frequency, current in tenths, current time,
                // time, attempts. For example, 40,10,60,25,3,10,2 shows 60, 2.5, 3, 10 and 2.
                if (separa[0].equals("40") && separa[1].equals("10")) {
                    text_frequencia.setText(separa[2]);
                    text_corrente.setText(String.valueOf(Float.parseFloat(separa[3]) / 10));
                    text_tempo_corrente.setText(separa[4]);
                    text_tempo.setText(separa[5]);
                    text_tentativas.setText(separa[6]);
                    FancyToast.makeText(this, "Dados recebidos!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
                if (separa[0].equals("40") && separa[1].equals("11")) {
                    FancyToast.makeText(this, "Dados gravados!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
            }catch (IndexOutOfBoundsException | NumberFormatException e){
                FancyToast.makeText(this, "Erro ao receber/gravar dados!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                System.out.println(e.getMessage());
            }
        }
    }

    public void salvar1(View v) {
        Calendar calendar = Calendar.getInstance();
        // Sends the phone's current time. Calendar.MONTH counts from 0, hence the +1, and
        // HOUR_OF_DAY gives 0..23.
        atualizaString(new Connection().client("20,11,"+calendar.get(Calendar.HOUR_OF_DAY)+","+calendar.get(Calendar.MINUTE)+","+calendar.get(Calendar.SECOND)+","+calendar.get(Calendar.DAY_OF_WEEK)+","+calendar.get(Calendar.DAY_OF_MONTH)+","+(calendar.get(Calendar.MONTH)+1)+","+calendar.get(Calendar.YEAR)+",C", "192.168.4.10"));
        System.out.println(calendar.getTime().toString());
    }

    public void salvar2(View v) {
        // The entry id is position + 1, the same numbering the spinner listener reads with. The
        // hour and minute sent are the spinner positions themselves.
        atualizaString(new Connection().client("30,11," + (spinner_horario.getSelectedItemPosition() + 1) + "," + spinner_horario_hr.getSelectedItemPosition() + "," + spinner_horario_min.getSelectedItemPosition() + ",C", "192.168.4.10"));
        System.out.println("30,11," + (spinner_horario.getSelectedItemPosition() + 1) + "," + spinner_horario_hr.getSelectedItemPosition() + "," + spinner_horario_min.getSelectedItemPosition() + ",C");
    }

    public void salvar3(View v) {
        // Converts the displayed amperes back to tenths, the scale the 40,10 reply uses. The cast
        // drops any fraction, so 2.5 is sent as 25.
        int corrente = (int) (Float.parseFloat(text_corrente.getText().toString()) * 10);
        atualizaString(new Connection().client("40,11," + text_frequencia.getText().toString() + "," + corrente + "," + text_tempo_corrente.getText().toString() + "," + text_tempo.getText().toString() + "," + text_tentativas.getText().toString() + ",C", "192.168.4.10"));
        System.out.println("40,11," + text_frequencia.getText().toString() + "," + corrente + "," + text_tempo_corrente.getText().toString() + "," + text_tempo.getText().toString() + "," + text_tentativas.getText().toString() + ",C");
    }

    public void sair(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so board values replace whatever the text views
        // showed. Panel 2 has no read here; its data arrives when spinner_horario reports a
        // selection.
        if (ajuste == 1) {
            atualizaString(new Connection().client("20,10,C", "192.168.4.10"));
        }
        if (ajuste == 3) {
            atualizaString(new Connection().client("40,10,C", "192.168.4.10"));
        }
    }

}
