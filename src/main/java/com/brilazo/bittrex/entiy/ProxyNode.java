/*
 * Plain mutable holder for a proxy entry: name, address, port, measured speed and delay. It also
 * gives a masked form of the address for display.
 */
package com.brilazo.bittrex.entiy;

import android.text.TextUtils;

public class ProxyNode {
    String name;
    String ip;
    int port;
    double speed;
    int delay;

    public String getName() {
        return name;

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public String getMaskedIp() {
        return TextUtils.isEmpty(ip) ? ip : ip.substring(0, ip.lastIndexOf(".") + 1) + "**";
    }


    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public String toString() {
        return "[ ip = " + ip + "; port = " + port + "; name = " + name + "; speed = " + speed;
    }
}
