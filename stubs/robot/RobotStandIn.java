// Stand-in for the robot and its relay server, which are a device and a server and are not rebuilt
// here: it plays the robot behind both on 127.0.0.1, speaking the app's protocol (BOT, AUD) over TCP
// (default port 34780) and UDP port 12320. Run: java stubs/robot/RobotStandIn.java [tcpPort]
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

public class RobotStandIn {
    static final int HZ = 11025;
    static volatile char acMode = 'n';
    static volatile long acSince;
    static volatile int battery = 4000;
    static volatile String lastCmd = "";
    static long talkTcp, talkUdp;
    static volatile SocketAddress udpListener;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 34780;
        InetAddress lo = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(lo, 12320));
        ServerSocket server = new ServerSocket(port, 50, lo);
        System.out.println("robot stand-in on " + lo.getHostAddress() + " tcp " + port + " udp 12320");
        thread(() -> udpServe(udp));
        thread(() -> udpStream(udp));
        while (true) {
            Socket s = server.accept();
            thread(() -> serve(s));
        }
    }

    interface Job { void run() throws Exception; }

    static void thread(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                System.out.println("closed: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void setMode(char m) {
        if (acMode == m) return;
        acMode = m;
        acSince = System.currentTimeMillis();
        say("AC " + m);
    }

    /** 'd' docks and 'u' undocks; each is done 2 s later. */
    static void stepMode() {
        long held = System.currentTimeMillis() - acSince;
        if (acMode == 'd' && held > 2000) setMode('D');
        if (acMode == 'u' && held > 2000) setMode('n');
    }

    static byte[] packet(int type, byte[] payload, int n) {
        byte[] p = new byte[n + 3];
        p[0] = (byte) type;
        p[1] = (byte) (n + 3);
        p[2] = (byte) ((n + 3) >> 8);
        System.arraycopy(payload, 0, p, 3, n);
        return p;
    }

    static int tonePhase;

    /** n bytes of a 440 Hz tone, 16-bit little-endian mono. */
    static synchronized byte[] tone(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n / 2; i++, tonePhase++) {
            int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * tonePhase / HZ));
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    static int frameNo;

    static byte[] frame() throws IOException {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(new Color(120, 40, 160));
        gr.fillRect(0, 0, 640, 480);
        gr.setColor(Color.WHITE);
        gr.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        gr.drawString("robot stand-in  frame " + (++frameNo), 20, 400);
        gr.drawString(lastCmd, 20, 440);
        gr.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static byte[] status() {
        stepMode();
        if (battery > 3000) battery--;
        int b = battery;
        return new byte[] {40, (byte) b, (byte) (b >> 8), (byte) (acMode == 'D' ? 'y' : 'n'), 'b', (byte) acMode, 0};
    }

    static void serve(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        boolean[] relay = {false};
        int[] audioOn = {0};
        thread(() -> {
            for (int tick = 0; !s.isClosed(); tick++) {
                synchronized (out) {
                    if (tick % 5 == 0) {
                        byte[] st = status();
                        out.write(packet(0x10, st, st.length));
                    }
                    byte[] f = frame();
                    out.write(packet(0x11, f, f.length));
                    if (relay[0] && audioOn[0] == 1) out.write(packet(0x12, tone(2200), 2200));
                }
                Thread.sleep(100);
            }
        });
        byte[] hdr = new byte[3];
        while (true) {
            in.readFully(hdr);
            byte[] p = new byte[((hdr[1] & 0xff) | (hdr[2] & 0xff) << 8) - 3];
            in.readFully(p);
            if (hdr[0] == 0x20) {
                relay[0] = true;
                say("HELLO " + new String(p, StandardCharsets.UTF_8).replace('\n', '/'));
            } else if (hdr[0] == 0x21) {
                audioOn[0] = p[8];
                String cmd = String.format("CMD left=%d right=%d tilt=%d undock=%d cancel=%d dock=%d audio=%d talk=%d face=%d",
                        (short) ((p[0] & 0xff) | p[1] << 8), (short) ((p[2] & 0xff) | p[3] << 8), p[4], p[5], p[6], p[7], p[8], p[9], p[10]);
                if (!cmd.equals(lastCmd)) say(cmd);
                lastCmd = cmd;
                if (p[7] == 1 && acMode == 'n') setMode('d');
                if (p[5] == 1 && acMode == 'D') setMode('u');
                if (p[6] == 1 && acMode == 'd') setMode('n');
            } else if (hdr[0] == 0x22) {
                synchronized (RobotStandIn.class) {
                    talkTcp += p.length;
                    say("TALK relay total " + talkTcp);
                }
            }
        }
    }

    static void udpServe(DatagramSocket udp) throws Exception {
        byte[] buf = new byte[4096];
        while (true) {
            DatagramPacket d = new DatagramPacket(buf, buf.length);
            udp.receive(d);
            int type = buf[0];
            if (type == 1 || type == 2) {
                udpListener = type == 1 ? d.getSocketAddress() : null;
                udp.send(new DatagramPacket(new byte[] {(byte) type, 3, 0}, 3, d.getSocketAddress()));
                say(type == 1 ? "UDP listen on" : "UDP listen off");
            } else if (type == 3) {
                talkUdp += d.getLength() - 3;
                say("TALK direct total " + talkUdp);
            }
        }
    }

    /** About 1 KB of tone every 46 ms (11025 samples a second) while the app listens. */
    static void udpStream(DatagramSocket udp) throws Exception {
        while (true) {
            SocketAddress to = udpListener;
            if (to != null) udp.send(new DatagramPacket(tone(1014), 1014, to));
            Thread.sleep(46);
        }
    }
}
