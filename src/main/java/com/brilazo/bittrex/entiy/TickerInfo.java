/*
 * Represents the market summary of one currency pair. fromJson builds it from a JSON object,
 * copyMarketData refreshes an existing instance in place, and the Parcelable methods move it
 * between Android components. fromJson parses two time strings as GMT, derives the change percent
 * and its text from the previous day's price and the last price, and splits the market name into
 * base and quote currencies. fromJson leaves price, rate, open, precision, active, label and
 * averagePrice at their defaults. Parcel writing and reading follow one fixed field order that
 * both methods must keep in step.
 */
package com.brilazo.bittrex.entiy;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.tifezh.kchartlib.helper.DataHelper;
import com.github.tifezh.kchartlib.utils.DateUtil;
import com.brilazo.bittrex.util.FormatUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerInfo implements Parcelable {

    /**
     * 货币对价格
     */
    public double price;
    /**
     * 货币对涨跌百分比
     */
    public float rate;
    /**
     * 货币对最高价
     */
    public double high;
    /**
     * 货币对最低价
     */
    public double low;
    /**
     * 货币对现价
     */
    public double last;
    /**
     * 货币对交易量
     */
    public double volume;
    /**
     * 货币对开盘价
     */
    public double open;
    /**
     * 货币对收盘价
     */
    public double prevClose;
    /**
     * 货币对符号
     */
    public String baseCurrency;
    /**
     * 货币对符号
     */
    public String quoteCurrency;
    /**
     * 货币对符号
     */
    public String marketName;
    /**
     * 市场标识用于保证quotes唯一性
     */
    public String marketKey;

    /***
     * /时间 {@link com.brilazo.bittrex.entiy.TickerInfo#timestamp}
     */
    @Deprecated
    public long legacyTime;
    /**
     * 涨跌百分比
     */
    public double changePercent = 0;
    /**
     * 涨跌比
     */
    public String changeText;
    /**
     * 价格文本
     */
    public String priceText;

    /**
     * 货币对精度
     */
    public int precision;
    /**
     * 是否激活
     */
    public boolean active;

    // --------- ticker market info ------------

    /**
     * 货币符号
     */
    public String currencySymbol;


    /**
     * 货币对符号
     */
    public String label;

    /**
     * 货币对创建时间
     */
    public long createdTime;
    /**
     * Formatted form of createdTime, filled by fromJson with longTimeFormat.
     */
    public String createdText;

    /**
     * 买入价
     */
    public double bid,
            /**
             * 卖出价
             */
            ask;
    /**
     * 买单数量
     */
    public long openBuyOrders,
            /**
             * 卖单数量
             */
            openSellOrders;

    /**
     * 更新时间
     */
    public long timestamp;
    /**
     * 更新时间文本
     */
    public String timestampText;

    /***
     * 平均交易价
     */
    public double averagePrice;

    /**
     * 货币对交易量
     */
    public double baseVolume;

    /***
     * 前一天记录
     */
    public double prevDay;

    /**
     * In fromJson this is the hash code of marketKey widened to long, so equal market names give
     * equal ids.
     */
    public long id;


    public TickerInfo() {

    }

    /**
     * The argument goes into marketKey, not marketName; marketName and every other field keep
     * their defaults.
     */
    public TickerInfo(String marketName, int precision) {
        this.marketKey = marketName;
        this.precision = precision;
    }

    /**
     * Must read in exactly the order writeToParcel writes. priceText is neither written nor read,
     * so it is null after a round trip.
     */
    protected TickerInfo(Parcel in) {
        price = in.readDouble();
        rate = in.readFloat();
        high = in.readDouble();
        low = in.readDouble();
        last = in.readDouble();
        volume = in.readDouble();
        open = in.readDouble();
        prevClose = in.readDouble();
        baseCurrency = in.readString();
        marketName = in.readString();
        marketKey = in.readString();
        legacyTime = in.readLong();
        changePercent = in.readDouble();
        changeText = in.readString();
        precision = in.readInt();
        active = in.readByte() != 0;
        label = in.readString();
        createdTime = in.readLong();
        createdText = in.readString();
        bid = in.readDouble();
        ask = in.readDouble();
        openBuyOrders = in.readLong();
        openSellOrders = in.readLong();
        timestamp = in.readLong();
        timestampText = in.readString();
        averagePrice = in.readDouble();
        baseVolume = in.readDouble();
        prevDay = in.readDouble();
        quoteCurrency = in.readString();
        currencySymbol = in.readString();
        id = in.readLong();
    }

    /**
     * Android calls this to rebuild instances and arrays; the field must be named CREATOR.
     */
    public static final Creator<TickerInfo> CREATOR = new Creator<TickerInfo>() {
        @Override
        public TickerInfo createFromParcel(Parcel in) {
            return new TickerInfo(in);
        }

        @Override
        public TickerInfo[] newArray(int size) {
            return new TickerInfo[size];
        }
    };

    /**
     * Walks every field declared in this class by reflection, including the static CREATOR, and
     * appends name ->:value pairs. A field that cannot be read is logged and skipped.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Field f : getClass().getDeclaredFields()) {
            try {
                builder.append(f.getName() + " ->:" + f.get(this) + " ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Parse market infos
     *
     * @param obj JSONObject
     * @return TickerInfo
     * @throws JSONException
     */
    public static TickerInfo fromJson(final JSONObject obj) throws JSONException {
        TickerInfo ti = new TickerInfo();
        ti.marketName = obj.getString("MarketName");
        ti.high = obj.getDouble("High");
        ti.low = obj.getDouble("Low");
        ti.baseVolume = obj.getDouble("BaseVolume");
        // Strings with a fractional part are parsed with greenimeFormat, those without with
        // greenimeFormat2. These formatters are static fields of DateUtil, so setting their zone
        // to GMT here changes them for every other caller too.
        String timestamp = obj.getString("TimeStamp");
        try {
            if (timestamp.contains(".")) {
                DateUtil.greenimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                ti.timestamp = DateUtil.greenimeFormat.parse(timestamp).getTime();
            } else {
                DateUtil.greenimeFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
                ti.timestamp = DateUtil.greenimeFormat2.parse(timestamp).getTime();
            }
            ti.timestampText = DateUtil.longTimeFormat.format(new Date(ti.timestamp));
            String created = obj.getString("Created");
            if (created.contains(".")) {
                DateUtil.greenimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                ti.createdTime = DateUtil.greenimeFormat.parse(created).getTime();
            } else {
                DateUtil.greenimeFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
                ti.createdTime = DateUtil.greenimeFormat2.parse(created).getTime();
            }
            ti.createdText = DateUtil.longTimeFormat.format(new Date(ti.createdTime));

        } catch (ParseException | NumberFormatException e) {

            e.printStackTrace();
        }
        // Unlike the dates, these getters throw JSONException when a key is missing or not
        // numeric, and that aborts the whole parse.
        ti.bid = obj.getDouble("Bid");
        ti.ask = obj.getDouble("Ask");
        ti.last = obj.getDouble("Last");
        ti.openBuyOrders = obj.getLong("OpenBuyOrders");
        ti.openSellOrders = obj.getLong("OpenSellOrders");
        ti.prevDay = obj.getDouble("PrevDay");
        ti.volume = obj.getDouble("Volume");
        // prevDay serves as the previous close and marketName as the unique key.
        ti.prevClose = ti.prevDay;
        ti.marketKey = ti.marketName;
        ti.id = ti.marketKey.hashCode();
        // Only computed when the previous close is nonzero. Otherwise changePercent keeps 0 and
        // changeText stays null.
        if (ti.prevClose != 0) {
            ti.changePercent = DataHelper.callUpAndDown(ti.prevClose, ti.last);
            ti.changeText = FormatUtils.formatPercent(ti.changePercent);
        }
        // A name such as BTC-LTC gives baseCurrency BTC and quoteCurrency LTC. A null name or one
        // without a dash leaves both null.
        if (!TextUtils.isEmpty(ti.marketName) && ti.marketName.contains("-")) {
            String[] parts = ti.marketName.split("-");
            if (parts != null) {
                ti.baseCurrency = parts[0];
                ti.quoteCurrency = parts[1];
            }
        }
        // With no base currency parsed, null is passed in and the symbol falls back to $.
        ti.currencySymbol = getCurrencySymbol(ti.baseCurrency);

        return ti;
    }

    /**
     * Copies only the live market fields into target. Identity, precision, label and created time in
     * target are left as they were.
     */
    public static void copyMarketData(final TickerInfo src, TickerInfo target) {
        // prevClose is not copied although prevDay is, so afterwards target.prevClose can differ
        // from target.prevDay.
        target.high = src.high;
        target.low = src.low;
        target.volume = src.volume;
        target.baseVolume = src.baseVolume;
        target.bid = src.bid;
        target.ask = src.ask;
        target.last = src.last;
        target.openSellOrders = src.openSellOrders;
        target.openBuyOrders = src.openBuyOrders;
        target.prevDay = src.prevDay;
        target.timestamp = src.timestamp;
        target.changePercent = src.changePercent;
        target.changeText = src.changeText;
        target.timestampText = src.timestampText;
        target.averagePrice = src.averagePrice;
    }

    /**
     * BTC in any letter case maps to a single non-ASCII symbol character and ETH to E. Anything
     * else, including null, maps to $, because equalsIgnoreCase returns false for a null argument.
     */
    public static String getCurrencySymbol(String currency) {
        if ("BTC".equalsIgnoreCase(currency)) {
            return "\u0e3f";
        } else if ("ETH".equalsIgnoreCase(currency)) {
            return "E";
        } else {
            return "$";
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. A new field has to go at the matching position here
        // and in the Parcel constructor.
        dest.writeDouble(price);
        dest.writeFloat(rate);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeDouble(last);
        dest.writeDouble(volume);
        dest.writeDouble(open);
        dest.writeDouble(prevClose);
        dest.writeString(baseCurrency);
        dest.writeString(marketName);
        dest.writeString(marketKey);
        dest.writeLong(legacyTime);
        dest.writeDouble(changePercent);
        dest.writeString(changeText);
        dest.writeInt(precision);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(label);
        dest.writeLong(createdTime);
        dest.writeString(createdText);
        dest.writeDouble(bid);
        dest.writeDouble(ask);
        dest.writeLong(openBuyOrders);
        dest.writeLong(openSellOrders);
        dest.writeLong(timestamp);
        dest.writeString(timestampText);
        dest.writeDouble(averagePrice);
        dest.writeDouble(baseVolume);
        dest.writeDouble(prevDay);
        dest.writeString(quoteCurrency);
        dest.writeString(currencySymbol);
        dest.writeLong(id);
    }
}
