/*
 * A settings screen for a home-screen widget. It reads saved choices from the "WidgetSetting"
 * preferences, shows each one as a pair of selected and unselected images, and keeps most edits in
 * fields until the confirm dialog writes them back. Init binds the views, routes every control's
 * clicks to onClick, builds the interval list and loads the saved values before painting the
 * images. onClick hands each control to a method that updates one field and its images. The
 * interval position and the language flag are the exception: both are committed as soon as they
 * change. Confirming stores everything plus a derived "TimeCount", runs MyTimeTask once and closes
 * the screen.
 */
package com.obbetix.StarWatch_Beast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetix.StarWatch.util.MyTimeTask;

import java.util.ArrayList;
import java.util.Random;

public class WidgetSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Seven member toggles; position i matches preference key "Ti" and view id widget_setting_Ti.
     */
    private ImageView[] ivTable = new ImageView[7];
    /**
     * Selection state for each member, loaded from "T0" to "T6"; SetTableImage refuses to clear
     * the last true entry.
     */
    private boolean[] canTable = new boolean[7];
    /**
     * isEng is committed under "Eng" at once when toggled; the other flags are written only when
     * the dialog is confirmed.
     */
    private boolean isEng, is12, canVisibleClock, canVisibleCalendar;
    /**
     * index is a position in timeList from 0 to 6, where 0 means random; time holds the number
     * last shown in the interval label; typeOfSize is 1 for big, 2 for middle, 3 for small.
     */
    private int index, time, typeOfSize;
    private RelativeLayout rlBg;
    private ImageView ivKorEng, iv00Prev, iv02Big, iv02Middle, iv02Small,
            iv0112, iv0124, iv00Back, iv03ClockOn, iv03ClockOff, btn04;
    private TextView tv00Text, tv00Text1;
    /**
     * Minutes for each interval position, built by InitTimeList.
     */
    private ArrayList<Integer> timeList;
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is shared by every write in this screen, and each group of puts is followed by
     * commit.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.widget_setting);
        Init();
    }

    /**
     * Views must be bound before anything paints them. InitTimeList must run before
     * ChangeLanguageMode, because that calls SetTime, which reads timeList.
     */
    private void Init() {
        // The widget side reads the same "WidgetSetting" file and keys.
        mSharedPreferences = getSharedPreferences("WidgetSetting", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        rlBg = (RelativeLayout) findViewById(R.id.widget_setting);
        ivTable[0] = (ImageView) findViewById(R.id.widget_setting_T0);
        ivTable[1] = (ImageView) findViewById(R.id.widget_setting_T1);
        ivTable[2] = (ImageView) findViewById(R.id.widget_setting_T2);
        ivTable[3] = (ImageView) findViewById(R.id.widget_setting_T3);
        ivTable[4] = (ImageView) findViewById(R.id.widget_setting_T4);
        ivTable[5] = (ImageView) findViewById(R.id.widget_setting_T5);
        ivTable[6] = (ImageView) findViewById(R.id.widget_setting_T6);
        ivKorEng = (ImageView) findViewById(R.id.widget_setting_0_kor_eng);
        iv00Prev = (ImageView) findViewById(R.id.widget_setting_00_prev);
        tv00Text = (TextView) findViewById(R.id.widget_setting_00_text);
        tv00Text1 = (TextView) findViewById(R.id.widget_setting_00_text1);
        iv00Back = (ImageView) findViewById(R.id.widget_setting_00_back);
        iv0112 = (ImageView) findViewById(R.id.widget_s_01_12);
        iv0124 = (ImageView) findViewById(R.id.widget_s_01_24);
        iv02Big = (ImageView) findViewById(R.id.widget_s_02_big);
        iv02Middle = (ImageView) findViewById(R.id.widget_s_02_middle);
        iv02Small = (ImageView) findViewById(R.id.widget_s_02_small);
        iv03ClockOn = (ImageView) findViewById(R.id.widget_s_03_ClockOn);
        iv03ClockOff = (ImageView) findViewById(R.id.widget_s_03_Clockoff);
        btn04 = (ImageView) findViewById(R.id.widget_setting_04_btn);

        ivTable[0].setOnClickListener(this);
        ivTable[1].setOnClickListener(this);
        ivTable[2].setOnClickListener(this);
        ivTable[3].setOnClickListener(this);
        ivTable[4].setOnClickListener(this);
        ivTable[5].setOnClickListener(this);
        ivTable[6].setOnClickListener(this);
        ivKorEng.setOnClickListener(this);
        iv00Prev.setOnClickListener(this);
        iv00Back.setOnClickListener(this);
        iv0112.setOnClickListener(this);
        iv0124.setOnClickListener(this);
        iv02Big.setOnClickListener(this);
        iv02Middle.setOnClickListener(this);
        iv02Small.setOnClickListener(this);
        iv03ClockOn.setOnClickListener(this);
        iv03ClockOff.setOnClickListener(this);
        btn04.setOnClickListener(this);

        InitTimeList();

        // Defaults when nothing is saved yet: every member selected except T5, 12-hour mode, big
        // size, clock visible.
        canTable[0] = mSharedPreferences.getBoolean("T0", true);
        canTable[1] = mSharedPreferences.getBoolean("T1", true);
        canTable[2] = mSharedPreferences.getBoolean("T2", true);
        canTable[3] = mSharedPreferences.getBoolean("T3", true);
        canTable[4] = mSharedPreferences.getBoolean("T4", true);
        canTable[5] = mSharedPreferences.getBoolean("T5", false);
        canTable[6] = mSharedPreferences.getBoolean("T6", true);
        isEng = mSharedPreferences.getBoolean("Eng", false);
        is12 = mSharedPreferences.getBoolean("is12", true);
        typeOfSize = mSharedPreferences.getInt("typeOfSize", 1);
        canVisibleClock = mSharedPreferences.getBoolean("canVisibleClock", true);
        // No control on this screen changes canVisibleCalendar; it is only read here and written
        // back on confirm.
        canVisibleCalendar = mSharedPreferences.getBoolean("canVisibleCalendar", true);

        SettingWidget();
        // Repaints the member images again for the loaded language, restores index from "Time" and
        // repaints the size images.
        ChangeLanguageMode();
    }

    /**
     * Paints every control from the current fields. Example: member 3 selected in English shows
     * widget_s_e_01_p + 6.
     */
    public void SettingWidget() {
        // canTable
        for (int i = 0; i < ivTable.length; i++) {
            if (canTable[i]) // 선택됨
            {
                if (isEng) {
                    // Each table member has two images two ids apart, "not selected" at base + 2i
                    // and "selected" one above it. The Korean set starts at widget_s_01_n and the
                    // English set at widget_s_e_01_n, so these drawables must stay in this order.
                    ivTable[i].setImageResource(R.drawable.widget_s_e_01_p + i * 2);
                } else {
                    ivTable[i].setImageResource(R.drawable.widget_s_01_p + i * 2);
                }
            } else // 선택되지 않음
            {
                if (isEng) {
                    ivTable[i].setImageResource(R.drawable.widget_s_e_01_n + i * 2);
                } else {
                    ivTable[i].setImageResource(R.drawable.widget_s_01_n + i * 2);
                }
            }
        }
        // Is12
        if (is12) {
            iv0112.setImageResource(R.drawable.widget_s_clock_12_p);
            iv0124.setImageResource(R.drawable.widget_s_clock_24_n);
        } else {
            iv0112.setImageResource(R.drawable.widget_s_clock_12_n);
            iv0124.setImageResource(R.drawable.widget_s_clock_24_p);
        }
        // TypeOfSize
        SettingTypeOfSize(typeOfSize);
        // VisibleClock
        if (canVisibleClock) {
            iv03ClockOn.setImageResource(R.drawable.widget_s_on_p);
            iv03ClockOff.setImageResource(R.drawable.widget_s_off_n);
        } else {
            iv03ClockOn.setImageResource(R.drawable.widget_s_on_n);
            iv03ClockOff.setImageResource(R.drawable.widget_s_off_p);
        }
    }

    @Override
    public void onClick(View v) {
        // Every control shares this listener; ids not listed fall through to default and are
        // ignored.
        switch (v.getId()) {
            case R.id.widget_setting_T0:
                SetTableImage(0);
                break;

            case R.id.widget_setting_T1:
                SetTableImage(1);
                break;

            case R.id.widget_setting_T2:
                SetTableImage(2);
                break;

            case R.id.widget_setting_T3:
                SetTableImage(3);
                break;

            case R.id.widget_setting_T4:
                SetTableImage(4);
                break;

            case R.id.widget_setting_T5:
                SetTableImage(5);
                break;

            case R.id.widget_setting_T6:
                SetTableImage(6);
                break;

            case R.id.widget_setting_0_kor_eng:
                // Flips the language and repaints. "Eng" is committed at once, so it stays even if
                // the dialog is later cancelled.
                isEng = isEng ? false : true;
                ChangeLanguageMode();
                mEditor.putBoolean("Eng", isEng).commit();
                break;

            case R.id.widget_setting_00_prev:
                // Steps forward through the seven positions and wraps. Example: from 6 it goes to
                // 7, then resets to 0, and SetTime shows "Random".
                index++;

                if (index == 7) {
                    index = 0;
                }

                SetTime(index, "");
                break;

            case R.id.widget_setting_00_back:
                // Steps backward and wraps from 0 around to 6.
                index--;

                if (index == -1) {
                    index = 6;
                }

                SetTime(index, "");
                break;

            // Only the field and its images change here; the value is saved when the dialog is
            // confirmed.
            case R.id.widget_s_01_12:
                is12 = true;
                SettingIs12();
                break;

            case R.id.widget_s_01_24:
                is12 = false;
                SettingIs12();
                break;

            // SettingTypeOfSize both repaints and stores typeOfSize, so no separate assignment is
            // needed.
            case R.id.widget_s_02_big:
                SettingTypeOfSize(1);
                break;

            case R.id.widget_s_02_middle:
                SettingTypeOfSize(2);
                break;

            case R.id.widget_s_02_small:
                SettingTypeOfSize(3);
                break;

            case R.id.widget_s_03_ClockOn:
                SettingClockOn();
                break;

            case R.id.widget_s_03_Clockoff:
                SettingClockOff();
                break;

            case R.id.widget_setting_04_btn:
                // Asks for confirmation. The negative button does nothing, so the edited fields
                // stay on screen and unsaved.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage("설정을 완료하시겠습니까?");
                alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All of these puts go out in a single commit below.
                        mEditor.putBoolean("T0", canTable[0]);
                        mEditor.putBoolean("T1", canTable[1]);
                        mEditor.putBoolean("T2", canTable[2]);
                        mEditor.putBoolean("T3", canTable[3]);
                        mEditor.putBoolean("T4", canTable[4]);
                        mEditor.putBoolean("T5", canTable[5]);
                        mEditor.putBoolean("T6", canTable[6]);
                        mEditor.putBoolean("is12", is12);
                        mEditor.putInt("typeOfSize", typeOfSize);
                        mEditor.putBoolean("canVisibleClock", canVisibleClock);
                        mEditor.putBoolean("canVisibleCalendar", canVisibleCalendar);
                        // Minutes at the current position times 30, minus one. Example: index 3
                        // gives 180 × 30 − 1 = 5399; index 0 gives 0 × 30 − 1 = −1.
                        mEditor.putInt("TimeCount", timeList.get(index) * 30 - 1);
                        mEditor.commit();

                        // run() is called directly, so the task runs on this thread right after
                        // the commit, with the new values already stored.
                        MyTimeTask timeTask = new MyTimeTask(
                                WidgetSettingActivity.this);
                        timeTask.run();

                        WidgetSettingActivity.this.finish();
                    }
                });

                alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Repaints the member images, background, language button (which shows the other language),
     * label text and label size for the current language. It then reloads the interval position
     * from "Time" before repainting the size images and the confirm button.
     */
    private void ChangeLanguageMode() {
        for (int i = 0; i < ivTable.length; i++) {
            if (canTable[i]) // 선택됨
            {
                if (isEng) {
                    ivTable[i].setImageResource(R.drawable.widget_s_e_01_p + i * 2);
                } else {
                    ivTable[i].setImageResource(R.drawable.widget_s_01_p + i * 2);
                }
            } else // 선택되지 않음
            {
                if (isEng) {
                    ivTable[i].setImageResource(R.drawable.widget_s_e_01_n + i * 2);
                } else {
                    ivTable[i].setImageResource(R.drawable.widget_s_01_n + i * 2);
                }
            }
        }

        if (isEng) {
            rlBg.setBackgroundResource(R.drawable.widget_s_bg_eng);
            ivKorEng.setImageResource(R.drawable.widget_s_kor);
            tv00Text1.setText("Change Every");
            tv00Text1.setTextSize(12);
            // With nothing saved, the default 2 is position 2, which is 60 minutes, shown as "1
            // Hours".
            index = mSharedPreferences.getInt("Time", 2);

            // The stored values 30, 60, 180, 360, 720 and 1440 map to positions 1 to 6. Any other
            // value is kept as the position itself. Example: a saved 3 stays 3 and shows 180 / 60
            // = "3 Hours".
            switch (index) {
                case 30:
                    index = 1;
                    break;

                case 60:
                    index = 2;
                    break;

                case 180:
                    index = 3;
                    break;

                case 360:
                    index = 4;
                    break;

                case 720:
                    index = 5;
                    break;

                case 1440:
                    index = 6;
                    break;

                default:
                    break;
            }

            // SetTime commits "Time" again, so every language switch, including the one at
            // startup, rewrites the interval.
            SetTime(index, "");

            // The size images differ by language, so they must be repainted after the switch.
            SettingTypeOfSize(typeOfSize);

            btn04.setImageResource(R.drawable.alarm_complete);
        } else {
            rlBg.setBackgroundResource(R.drawable.widget_s_bg);
            ivKorEng.setImageResource(R.drawable.widget_s_eng);
            tv00Text1.setText("마다 변경");
            tv00Text1.setTextSize(16);
            index = mSharedPreferences.getInt("Time", 2);

            switch (index) {
                case 30:
                    index = 1;
                    break;

                case 60:
                    index = 2;
                    break;

                case 180:
                    index = 3;
                    break;

                case 360:
                    index = 4;
                    break;

                case 720:
                    index = 5;
                    break;

                case 1440:
                    index = 6;
                    break;

                default:
                    break;
            }

            SetTime(index, "");

            SettingTypeOfSize(typeOfSize);

            btn04.setImageResource(R.drawable.widget_s_confirm);
        }
    }

    /**
     * Callers set is12 first; this only swaps the 12-hour and 24-hour images to match it.
     */
    public void SettingIs12() {
        if (is12) {
            iv0112.setImageResource(R.drawable.widget_s_clock_12_p);
            iv0124.setImageResource(R.drawable.widget_s_clock_24_n);
        } else {
            iv0112.setImageResource(R.drawable.widget_s_clock_12_n);
            iv0124.setImageResource(R.drawable.widget_s_clock_24_p);
        }
    }

    /**
     * Marks the chosen size with its _p image and the other two with _n images, in the current
     * language, then stores the choice. A type outside 1 to 3 leaves the images unchanged but is
     * still stored.
     */
    public void SettingTypeOfSize(int type) {
        if (isEng) {
            switch (type) {
                case 1:
                    iv02Big.setImageResource(R.drawable.widget_s_size_e_big_p);
                    iv02Middle.setImageResource(R.drawable.widget_s_size_e_middle_n);
                    iv02Small.setImageResource(R.drawable.widget_s_size_e_small_n);
                    break;

                case 2:
                    iv02Big.setImageResource(R.drawable.widget_s_size_e_big_n);
                    iv02Middle.setImageResource(R.drawable.widget_s_size_e_middle_p);
                    iv02Small.setImageResource(R.drawable.widget_s_size_e_small_n);
                    break;

                case 3:
                    iv02Big.setImageResource(R.drawable.widget_s_size_e_big_n);
                    iv02Middle.setImageResource(R.drawable.widget_s_size_e_middle_n);
                    iv02Small.setImageResource(R.drawable.widget_s_size_e_small_p);
                    break;

                default:
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    iv02Big.setImageResource(R.drawable.widget_s_size_big_p);
                    iv02Middle.setImageResource(R.drawable.widget_s_size_middle_n);
                    iv02Small.setImageResource(R.drawable.widget_s_size_small_n);
                    break;

                case 2:
                    iv02Big.setImageResource(R.drawable.widget_s_size_big_n);
                    iv02Middle.setImageResource(R.drawable.widget_s_size_middle_p);
                    iv02Small.setImageResource(R.drawable.widget_s_size_small_n);
                    break;

                case 3:
                    iv02Big.setImageResource(R.drawable.widget_s_size_big_n);
                    iv02Middle.setImageResource(R.drawable.widget_s_size_middle_n);
                    iv02Small.setImageResource(R.drawable.widget_s_size_small_p);
                    break;

                default:
                    break;
            }
        }

        typeOfSize = type;
    }

    /**
     * Sets the field and its pair of images; the value is saved only on confirm.
     */
    public void SettingClockOn() {
        canVisibleClock = true;
        iv03ClockOn.setImageResource(R.drawable.widget_s_on_p);
        iv03ClockOff.setImageResource(R.drawable.widget_s_off_n);
    }

    public void SettingClockOff() {
        canVisibleClock = false;
        iv03ClockOn.setImageResource(R.drawable.widget_s_on_n);
        iv03ClockOff.setImageResource(R.drawable.widget_s_off_p);
    }

    /**
     * Toggles one member. Before clearing a selected member it counts the selected ones and allows
     * the change only if more than one is selected. Example: with two selected, the first clear
     * succeeds, and the next clear shows the toast.
     */
    private void SetTableImage(int index) {
        boolean isUpdate = false;
        // Counts the selected members before any change, so the member being clicked is included
        // in the count.
        int count = 0;
        for (boolean isSelect : canTable) {
            if (isSelect) {
                count++;
            }
        }

        if (canTable[index]) // 선택해제
        {
            if (count > 1) {
                if (isEng) {
                    ivTable[index].setImageResource(R.drawable.widget_s_e_01_n + index * 2);
                } else {
                    ivTable[index].setImageResource(R.drawable.widget_s_01_n + index * 2);
                }

                // Clears the state only after its image has been swapped.
                canTable[index] = false;
            } else {
                Toast.makeText(this, "마지막 선택 멤버이므로 선택 해제 하실 수 없습니다.",
                        Toast.LENGTH_SHORT).show();
            }
        } else // 선택
        {
            if (index == 5) {
                if (isUpdate) {
                    // Uses the Korean base even when isEng is set; this line cannot run while
                    // isUpdate is false.
                    ivTable[index].setImageResource(index * 2 + R.drawable.widget_s_01_p);
                    canTable[index] = true;
                }
            } else {
                // Members other than 5 follow the same image pattern as SettingWidget.
                if (isEng) {
                    ivTable[index].setImageResource(R.drawable.widget_s_e_01_p + index * 2);
                } else {
                    ivTable[index].setImageResource(index * 2 + R.drawable.widget_s_01_p);
                }

                canTable[index] = true;
            }
        }
    }

    /**
     * Positions 0 to 6 in minutes. Position 0 holds 0 and stands for a random choice.
     */
    public void InitTimeList() {
        timeList = new ArrayList<Integer>();
        timeList.add(0);
        timeList.add(30);
        timeList.add(60);
        timeList.add(180);
        timeList.add(360);
        timeList.add(720);
        timeList.add(1440);
    }

    /**
     * Shows the interval for a position in the current language and commits that position under
     * "Time". The parameter index shadows the field, so the field keeps its value.
     */
    public void SetTime(int index, String random) {
        String randomText;
        String minuteText;
        String hoursText;

        if (isEng) {
            randomText = "Random ";
            minuteText = "Minute";
            hoursText = "Hours";
            tv00Text.setTextSize(13);
        } else {
            randomText = "랜덤 ";
            minuteText = "분";
            hoursText = "시간";
            tv00Text.setTextSize(17);
        }

        // Position 0 picks a random position from 1 to 6 with nextInt(6) + 1. The label shows only
        // the random text, and the picked position, not 0, is what gets saved. The field index
        // stays 0, so stepping still continues from 0.
        if (index == 0) {
            Random rand = new Random();
            index = rand.nextInt(6) + 1;
            tv00Text.setText(String.format(randomText));
        } else if (index == 1) {
            time = 30;
            tv00Text.setText(String.format("%d %s", time, minuteText));
        } else {
            // The remaining positions show whole hours. Example: position 4 gives 360 / 60 = "6
            // Hours". In the random case time is left unchanged.
            time = timeList.get(index) / 60;
            tv00Text.setText(String.format("%d %s", time, hoursText));
        }

        // Commits immediately on every display, even when the user later cancels the dialog.
        mEditor.putInt("Time", index);
        mEditor.commit();
    }
}
