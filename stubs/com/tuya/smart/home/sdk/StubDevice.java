/* Stand-in for a light or LED controller: answers the 12-byte frames of data point "101" from its own state. */
package com.tuya.smart.home.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class StubDevice implements Serializable {
    String devId, name, productId;
    long homeId;
    boolean off;                        // powered off: answers nothing
    int kind, model, dmx;               // reply byte 9 (class), byte 10 (type, or model + 0x80 box), DMX address
    int comd = 1, lastOn = 1;           // byte 4: 0 off, 1 colour, 2 white, 3 and up a mode
    int[] data = {0, 19, 100, 1};       // bytes 5..8: colour, colour temperature step, brightness %, speed
    byte[][] timers = new byte[32][];   // remote timers 1..31, each kept as the frame that set it

    /** One line of the pairing settings file: name, product id, byte 9, byte 10, DMX address[, off]. */
    StubDevice(String line, int n) {
        String[] f = line.split(",");
        name = f[0].trim();
        productId = f[1].trim();
        kind = Integer.decode(f[2].trim());
        model = Integer.decode(f[3].trim());
        dmx = Integer.decode(f[4].trim());
        off = f.length > 5 && f[5].trim().equals("off");
        devId = String.format("%08x%02x", line.hashCode(), n);
    }

    /** The frames the device sends back for one frame in hex; none for a bad frame. */
    List<String> answer(String hex) {
        List<String> out = new ArrayList<>();
        byte[] f = new byte[12];
        try {
            for (int i = 0; i < 12; i++) f[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        } catch (RuntimeException e) {
            return out;
        }
        if (off || hex.length() != 24 || sum(f) != f[11]) return out;
        int b3 = f[3] & 0xff, b4 = f[4] & 0xff, b5 = f[5] & 0xff;
        switch (f[0]) {
            case 0x43:
                out.add(status(0x44));
                break;
            case 0x41:
                if (b4 == 2) {
                    data[2] = b5;
                    if (comd == 0) set(lastOn);
                } else if (b4 == 3) {
                    data[1] = b5;
                } else if (b4 == 4) {
                    data[0] = b5;
                    set(1);
                } else if (b4 == 5) {
                    set(b5 == 0x10 ? 2 : b5);
                } else if ((b4 & 0x7f) == 6) {
                    key(b5);
                }
                out.add(status(0x42));
                break;
            case 0x48:
                if (b3 != kind) break;
                if (kind == 9) {
                    model = model & 0x80 | f[10] & 0x7f;
                    out.add(hex(frame(0x48, b3, 0, 0, 0, 0, 0, 0, model)));
                } else {
                    model = f[9] & 0xff;
                    out.add(hex(frame(0x48, b3, 0, 0, 0, 0, 0, model, 0x80)));
                }
                break;
            case 0x4A:
                timer(f, b4, out);
                break;
        }
        return out;
    }

    /** Key codes of byte 5 after command 06: 01 on, 02 off, 03 slower, 04 faster, 05 white, 06 colour. */
    void key(int k) {
        if (k == 1) set(lastOn);
        else if (k == 2) comd = 0;
        else if (k == 3) data[3] = Math.max(1, data[3] - 1);
        else if (k == 4) data[3] = Math.min(9, data[3] + 1);
        else if (k == 5) set(2);
        else if (k == 6) set(1);
    }

    private void set(int c) {
        comd = c;
        if (c != 0) lastOn = c;
    }

    private String status(int b0) {
        boolean dmxLight = kind == 11;
        return hex(frame(b0, dmxLight ? dmx >> 8 : 0x80, comd, data[0], data[1], data[2], data[3], kind, dmxLight ? dmx & 0xff : model));
    }

    /** 0x4A: byte 4 is 00 list, FF add, FD add again, 01..1F replace, 81..9F delete. */
    private void timer(byte[] f, int b4, List<String> out) {
        if (b4 == 0) {
            for (int id = 1; id < 32; id++) {
                if (timers[id] != null && timers[id][3] == f[3] && timers[id][10] == f[10]) out.add(reply(timers[id], 0x4A, id));
            }
        } else if (b4 == 0xFF || b4 == 0xFD) {
            int id = 0;
            for (int i = 1; i < 32 && b4 == 0xFD && id == 0; i++) if (timers[i] != null && same(timers[i], f)) id = i;
            for (int i = 1; i < 32 && id == 0; i++) if (timers[i] == null) id = i;
            if (id == 0) {
                out.add(reply(f, 0x4B, 0xFF));
            } else {
                timers[id] = f;
                out.add(reply(f, 0x4B, id));
            }
        } else if (b4 <= 31) {
            timers[b4] = f;
            out.add(reply(f, 0x4B, b4));
        } else if (b4 >= 0x81 && b4 <= 0x9F) {
            timers[b4 & 0x7f] = null;
            out.add(hex(frame(0x4B, f[3], 0xFE, 0, 0, 0, 0, 0, f[10])));
        }
    }

    private static boolean same(byte[] t, byte[] f) {
        for (int i = 3; i < 11; i++) if (i != 4 && t[i] != f[i]) return false;
        return true;
    }

    private static String reply(byte[] t, int b0, int id) {
        byte[] r = t.clone();
        r[0] = (byte) b0;
        r[4] = (byte) id;
        r[11] = sum(r);
        return hex(r);
    }

    /** Bytes 0 and 3..10 of a frame; bytes 1 and 2 are 0, byte 11 the checksum. */
    private static byte[] frame(int... v) {
        byte[] f = new byte[12];
        f[0] = (byte) v[0];
        for (int i = 1; i < v.length; i++) f[i + 2] = (byte) v[i];
        f[11] = sum(f);
        return f;
    }

    private static byte sum(byte[] f) {
        int s = 0;
        for (int i = 0; i < 11; i++) s += f[i] & 0xff;
        return (byte) s;
    }

    private static String hex(byte[] f) {
        StringBuilder sb = new StringBuilder();
        for (byte b : f) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
