/*
 * Carries one currency pair's list-row data (symbol, price, high, low, change, volume, rank and a
 * selection flag) and moves it through an Android Parcel. A Parcel stores values by position, not
 * by name. So writeToParcel and the Parcel constructor must list the fields in the same sequence,
 * and a field added to one must be added at the same place in the other.
 */
package com.brilazo.bittrex.entiy;

import android.os.Parcel;
import android.os.Parcelable;

public class CoinInfo implements Parcelable {
    /**
     * 货币对符号
     */
    public String symbol;
    /**
     * 货币对价格
     */
    public double price;
    /**
     * 货币对最高价
     */
    public double high;
    /**
     * 货币对最低价
     */
    public double low;
    /**
     * 货币对涨跌数额
     */
    public double change;
    /**
     * 是否被选中
     */
    public boolean favorite = false;
    /**
     * 货币对交易量
     */
    public double volume;
    /**
     * 货币对排行
     */
    public int rank;

    public CoinInfo() {

    }


    /**
     * The flag travels as a byte. Any nonzero value reads back as true, which matches the 1 or 0
     * that writeToParcel writes.
     */
    protected CoinInfo(Parcel in) {
        symbol = in.readString();
        price = in.readDouble();
        high = in.readDouble();
        low = in.readDouble();
        change = in.readDouble();
        favorite = in.readByte() != 0;
        volume = in.readDouble();
        rank = in.readInt();
    }

    public static final Creator<CoinInfo> CREATOR = new Creator<CoinInfo>() {
        @Override
        public CoinInfo createFromParcel(Parcel in) {
            return new CoinInfo(in);
        }

        @Override
        public CoinInfo[] newArray(int size) {
            return new CoinInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeDouble(price);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeDouble(change);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeDouble(volume);
        dest.writeInt(rank);
    }
}
