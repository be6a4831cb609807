package com.brilazo.bittrex.entiy;

/**
 * The signed-in user; TickerStore holds it and clears it with the tickers.
 */
public class UserInfo {
}
