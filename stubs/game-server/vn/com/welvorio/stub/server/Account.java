package vn.com.welvorio.stub.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A stored account (kept in memory while the stand-in runs). */
final class Account {
    final int id;
    final String name, imei, pid, address;
    String password, email;
    final boolean sex;
    /** month·100 + (year − 2000), e.g. 1213 = Dec 2013 */
    final int joindate;
    long money = 5000, exp;
    int win, lose, draw, emotion, board;
    /** votes for 1..5 stars */
    final int[] rating = new int[5];
    final List<Integer> friends = new ArrayList<>();
    /** shop items owned: id -> end of term (ms), Long.MAX_VALUE when it lasts */
    final Map<Integer, Long> cart = new LinkedHashMap<>();

    Account(int id, Codec.Msg signUp) {
        this.id = id;
        name = signUp.s("username");
        password = signUp.s("password");
        email = signUp.s("email");
        sex = signUp.b("sex");
        imei = signUp.s("imei");
        pid = signUp.s("pid");
        address = signUp.s("address");
        LocalDate d = LocalDate.now();
        joindate = d.getMonthValue() * 100 + d.getYear() - 2000;
    }

    int level() {
        return (int) Math.min(20, 1 + exp / 100);
    }

    Object[] playerInfo() {
        return new Object[]{id, name, sex, money, joindate, emotion, rating, exp, win, lose, draw, level()};
    }

    Object[] userInfo() {
        return new Object[]{id, name, email, sex, money, joindate, emotion, rating, board};
    }
}
