package com.cocos.game;

import android.content.Context;

/**
 * Holds int codes for pay flows as enums, each constant exposing its code through value().
 */
public class Utils {



    private static final String TAG = "MyUtils";
    private static Context m_context;



    public enum ProductConsumeTag{
        /**
         * Codes start at 1, so value() is ordinal() plus one.
         */
        FRIST(1), SECOND(2);
        private int m_value = 1;
        ProductConsumeTag(int value){
            this.m_value = value;
        }
        public int value(){ return m_value; }
    }

    public enum PayStatus{
        /**
         * Here codes run from 0 to 5 in declaration order, so value() equals ordinal().
         */
        WAIT(0), CANCEL(1), FILAED(2), SUCCESS(3), NOT_CONSUME(4), ALREADY_USE(5);
        private int m_value = 0;
        PayStatus(int value){
            this.m_value = value;
        }
        public int value(){ return m_value; }
    }
}
