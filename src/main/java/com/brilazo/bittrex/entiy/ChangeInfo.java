/*
 * Holds a currency pair's price, volume, order count and level, and writes them into an Android
 * Parcel and reads them back.
 */
package com.brilazo.bittrex.entiy;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeInfo implements Parcelable {
    /**
     * 货币对价格
     */
    public double price;
    /**
     * 货币对交易量
     */
    public double volume;
    /**
     * 货币对订单数量
     */
    public int count;
    /**
     * 货币对汰换数量区间值
     */
    public int level;

    public ChangeInfo() {

    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; Parcelable requires the
     * field to be named CREATOR.
     */
    public static final Creator<ChangeInfo> CREATOR = new Creator<ChangeInfo>() {
        @Override
        public ChangeInfo createFromParcel(Parcel in) {
            return new ChangeInfo(in);
        }

        @Override
        public ChangeInfo[] newArray(int size) {
            return new ChangeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(price);
        dest.writeDouble(volume);
        dest.writeInt(count);
        dest.writeInt(level);
    }

    /**
     * Reads two doubles and then two ints, in the order writeToParcel writes them. Reordering
     * either side alone shifts every later value.
     */
    protected ChangeInfo(Parcel in) {
        this.price = in.readDouble();
        this.volume = in.readDouble();
        this.count = in.readInt();
        this.level = in.readInt();
    }
}
