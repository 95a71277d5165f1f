/*
 * Streams 16-bit mono PCM at 11025 Hz between the device microphone and speaker and a peer reached
 * over UDP, and keeps rolling copies of both directions for waveform drawing. Three worker threads
 * drive it. A listen loop (MainListern) plays received audio, a talk loop (MainTell) captures mic
 * audio, and a transfer loop exchanges datagrams in direct mode. In direct mode a handshake sets
 * DOpen before audio flows, and the transfer thread fills BufRecv and drains BufSend under the
 * object lock while the other two threads empty and fill them. In internet mode playback drains
 * the RingLisn ring and capture fills the RingTell ring instead; modeConnect and the g.CurrBot
 * flags pick the branch on every pass.
 */
package org.opencv.samples.link;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class AUD {
    /**
     * Sample rate for both capture and playback; with 16-bit mono this is 22050 bytes per second,
     * which sets how much time the display windows below hold.
     */
    private final int FREQUENCY         = 11025;
    private final int CUSTOM_FREQ_SOAP  = 1;
    private final int OUT_FREQUENCY        = 11025;
    private final int CHANNEL_CONTIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_ENCODING        = AudioFormat.ENCODING_PCM_16BIT;//16bit PCM 録音

    /**
     * Null after construction when the recorder failed to initialize; both talk branches check for
     * this before reading.
     */
    AudioRecord           mRec = null;
    AudioTrack mPlay = null;
    /**
     * Minimum AudioRecord buffer in bytes. bufferRec gets this many shorts, and each read asks for
     * half that many samples, which equals this many bytes.
     */
    int bufferSizeRec = 0;
    int ATBufSize = 0;

    /**
     * Ring capacities in bytes; one slot always stays free so that equal read and write indices
     * mean empty, leaving 10239 usable bytes.
     */
    final int R_LISN_BUF_SZ = 10240;
    final int R_TELL_BUF_SZ = 10240;

    int   modeConnect = 0;

    int       puten = 1;
    int       oldreq = 0;
    byte[]    pcmbuf = null;
    int       pcmlen = 0;
    int       pcm_offset = 0;
    int       pcm_unit   = 256;

    //======= UDP関連 ======
    DatagramSocket AudUdpSock = null;
    /**
     * Peer address resolved in InitUdp; every datagram, handshake packets included, goes to this
     * address and rPort.
     */
    InetAddress    rAddr = null;
    int            rPort = 12320;

    /**
     * Bytes kept per waveform display: 33000 bytes are 16500 samples, about 1.5 s at 11025 Hz.
     */
    int       bDispMax = 33*1000;
    byte[]    bDispL;
    byte[]    bDispS;
    int       TxLen = 0;
    int       RxLen = 0;
    /**
     * Largest datagram built or accepted; bytes 0 to 2 hold the header, so a datagram carries at
     * most 4093 payload bytes.
     */
    final  int MAX_UDP_LEN = 4096;
    byte[]    bT_UDP;
    byte[]    bR_UDP;

    int       mode = 0;
    int       tellon_start_cnt = 0;
    //---- B_Audio Mode ----
    final int A_LISTERN_ON  = 1;
    final int A_LISTERN_OFF = 2;
    final int A_TELL_ON     = 3;

    /**
     * Current step of the open and close handshakes, shared by AudioOn_Process and
     * AudioOff_Process.
     */
    int       step  = 0;
    int       rxtype= 0;
    int       rxlen = 0;

    int       step_cnt = 0;

    /**
     * modeConnect values: 0 idles every loop, RUN_DIRECT uses the handshake and the linear
     * buffers, RUN_INTERNET uses the ring buffers.
     */
    final int RUN_DIRECT   = 20;
    final int RUN_INTERNET = 30;

    /**
     * Handshake state: 0 until the peer answers A_LISTERN_ON, then ROBOT_MIC_EN until it answers
     * A_LISTERN_OFF; the direct talk branch and the transfer thread move audio only while it is
     * ROBOT_MIC_EN.
     */
    int DOpen = 0;

    final int ROBOT_MIC_EN = 1;
    final int ROBOT_SPEAK_EN= 2;
    final int  Mode_listernOn  = 200;
    final int  Mode_listernOff = 300;
    final int  Mode_TellOn    = 500;

    /**
     * Alpha of the talk waveform colour, 240 of 255.
     */
    int tell_alpa = (150+90);
    int micstart_cnt = 0;
    short[]    bufferRec;
    short[]    ATBuf = null;

    Thread micTh;
    Thread spkTh;
    Thread TrandferTh;

    // リスニング・リングバッファ
    int  WR_Lisn = 0;
    int  RD_Lisn = 0;
    byte[]  RingLisn = new byte[R_LISN_BUF_SZ];

    // トーク用リングバッファ
    int  WR_Tell = 0;
    int  RD_Tell = 0;
    byte[]  RingTell = new byte[R_TELL_BUF_SZ];

    /**
     * Received direct-mode audio waiting for the listen loop; nRecv counts its valid bytes, and
     * both are touched only under the object lock.
     */
    byte[]  BufRecv = new byte[R_LISN_BUF_SZ];
    void R_Lisn_Init()
    {
        // Equal indices mean empty, so any buffered bytes are discarded.
        RD_Lisn = WR_Lisn = 0;
    }

    void R_Tell_Init()
    {
        RD_Tell = WR_Tell = 0;
    }

    /**
     * Free bytes for writing. Example: WR_Lisn 10000 and RD_Lisn 100 give 10239 - 9900 = 339;
     * WR_Lisn 50 and RD_Lisn 100 give 49.
     */
    int R_Lisn_GetSpace()
    {
        int len;
        if (WR_Lisn == RD_Lisn)
            len = (R_LISN_BUF_SZ-1);
        else if (WR_Lisn > RD_Lisn)
            len = (R_LISN_BUF_SZ-1) - (WR_Lisn - RD_Lisn);
        else
            len = (RD_Lisn - WR_Lisn -1);
        return len;
    }

    /**
     * Same computation as R_Lisn_GetSpace, for the talk ring.
     */
    int R_Tell_GetSpace()
    {
        int len;
        if (WR_Tell == RD_Tell)
            len = (R_TELL_BUF_SZ-1);
        else if (WR_Tell > RD_Tell)
            len = (R_TELL_BUF_SZ-1) - (WR_Tell - RD_Tell);
        else
            len = (RD_Tell - WR_Tell -1);
        return len;
    }

    int R_Lisn_ValidLen()
    {
        // Buffered bytes are the usable capacity minus the free space, so an empty ring gives 0.
        return (R_LISN_BUF_SZ-1 - R_Lisn_GetSpace());
    }

    int R_Tell_ValidLen()
    {
        return (R_TELL_BUF_SZ-1 - R_Tell_GetSpace());
    }

    /**
     * An overflow resets the ring, so both the waiting bytes and the new block are lost. A block
     * that passes the end is split: with WR_Lisn 10200 and len 100, 40 bytes go to the tail, 60 to
     * the front, and WR_Lisn ends at 60.
     */
    void R_Lisn_Put(byte[] buf,int len)
    {
        int space = R_Lisn_GetSpace();

        if( space < len) {
            R_Lisn_Init();
            Log.e(g.TAG_AUDIO, String.format("R_Lisn_Put Overflow : space=%d", space));
        }
        else
        {
            // With write at or ahead of read the free region may wrap past the end; with write
            // behind read the space check already guarantees one contiguous gap.
            if (WR_Lisn >= RD_Lisn) {
                int cont = R_LISN_BUF_SZ - WR_Lisn;
                if (cont >= len) {
                    System.arraycopy(buf, 0, RingLisn, WR_Lisn, len);
                    WR_Lisn += len;
                } else {
                    System.arraycopy(buf, 0, RingLisn, WR_Lisn, cont);
                    WR_Lisn += cont;
                    int nf = len - cont;
                    System.arraycopy(buf, cont, RingLisn, 0, nf);
                    WR_Lisn = nf;
                }
            }
            else if (WR_Lisn < RD_Lisn) {
                System.arraycopy(buf, 0, RingLisn, WR_Lisn, len);
                WR_Lisn += len;
            }
            // Brings an index that landed exactly on the end back to 0.
            WR_Lisn %= R_LISN_BUF_SZ;
        }
    }

    /**
     * Mirror of R_Lisn_Put for the talk ring, with the same overflow reset and split at the end.
     */
    void R_Tell_Put(byte[] buf,int len)
    {
        int space = R_Tell_GetSpace();

        if( space < len) {
            R_Tell_Init();
            Log.e(g.TAG_AUDIO, String.format("R_Tell_Put Overflow : space=%d", space));
        }
        else
        {
            if (WR_Tell >= RD_Tell) {
                int cont = R_TELL_BUF_SZ - WR_Tell;
                if (cont >= len) {
                    System.arraycopy(buf, 0, RingTell, WR_Tell, len);
                    WR_Tell += len;
                } else {
                    System.arraycopy(buf, 0, RingTell, WR_Tell, cont);
                    WR_Tell += cont;
                    int nf = len - cont;
                    System.arraycopy(buf, cont, RingTell, 0, nf);
                    WR_Tell = nf;
                }
            }
            else if (WR_Tell < RD_Tell) {
                System.arraycopy(buf, 0, RingTell, WR_Tell, len);
                WR_Tell += len;
            }
            WR_Tell %= R_TELL_BUF_SZ;
        }
    }

    /**
     * Returns len when that many bytes were copied out, or 0 with nothing consumed when fewer are
     * buffered; it never returns a partial read.
     */
    int R_Lisn_Get(byte[] buf,int len)
    {
        int valid_len = R_Lisn_ValidLen();

        if(valid_len < len) {
            Log.e(g.TAG_AUDIO, String.format("R_Lisn_Get Empty : valid=%d", valid_len));
            return 0;
        }
        // With write ahead of read the valid bytes are contiguous and one copy is enough;
        // otherwise they may wrap and are copied in two parts.
        if (WR_Lisn >= RD_Lisn) {
            System.arraycopy(RingLisn, RD_Lisn, buf, 0, len);
            RD_Lisn += len;
        }
        else if (WR_Lisn < RD_Lisn) {
            int cont = R_LISN_BUF_SZ - RD_Lisn;
            if(cont >= len) {
                System.arraycopy(RingLisn, RD_Lisn, buf, 0, len);
                RD_Lisn += len;
            }
            else {
                System.arraycopy(RingLisn, RD_Lisn, buf, 0, cont);
                int nf = len - cont;
                System.arraycopy(RingLisn, 0, buf, cont, nf);
                RD_Lisn = nf;
            }
        }
        RD_Lisn %= R_LISN_BUF_SZ;
        return len;
    }

    /**
     * Mirror of R_Lisn_Get for the talk ring, with the same all-or-nothing rule.
     */
    int R_Tell_Get(byte[] buf,int len)
    {
        int valid_len = R_Tell_ValidLen();

        if (valid_len < len) {
            Log.e(g.TAG_AUDIO, String.format("R_Tell_Get Empty : valid=%d", valid_len));
            return 0;
        }
        if (WR_Tell >= RD_Tell) {
            System.arraycopy(RingTell, RD_Tell, buf, 0, len);
            RD_Tell += len;
        }
        else if (WR_Tell < RD_Tell) {
            int cont = R_TELL_BUF_SZ - RD_Tell;
            if(cont >= len) {
                System.arraycopy(RingTell, RD_Tell, buf, 0, len);
                RD_Tell += len;
            }
            else {
                System.arraycopy(RingTell, RD_Tell, buf, 0, cont);
                int nf = len - cont;
                System.arraycopy(RingTell, 0, buf, cont, nf);
                RD_Tell = nf;
            }
        }

        RD_Tell %= R_TELL_BUF_SZ;
        return len;
    }

    //--------------  Services --------------

    public void DMsec(int msec)
    {
        // An interrupt is only printed, so the worker loops that call this keep running.
        try {Thread.sleep(msec);}
        catch (InterruptedException e) {e.printStackTrace();    }
    }

    //--------------- PCMファイル管理 -------------------------
    public int OpenPCM()
    {
        // Loads a whole raw PCM file from the public Downloads directory into pcmbuf; returns 1 on
        // success and 0 on any failure.
        InputStream is = null;
        File iFile = null;
        String inifname;
        String dirName = "";

        dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        inifname = dirName + "/rrr.pcm";
        iFile = new File(inifname);
        try { is = new FileInputStream(iFile); }
        catch(FileNotFoundException e){Log.e("SDCARD","OpenFIS e="+e); e.printStackTrace(); return 0;}
        // The length comes from available() and the contents from a single read call.
        try{ pcmlen = is.available();}
        catch(IOException e){ e.printStackTrace(); Log.e("SDCARD","e="+e); return 0; }
        Log.e("SDCARD","filelen="+pcmlen);
        pcmbuf = new byte [pcmlen];
        Log.e("SDCARD", String.format("OPEN good...fname=rrr.pcm"));
        try{ is.read(pcmbuf, 0, pcmlen);}
        catch(IOException e){ e.printStackTrace(); Log.e("SDCARD","e="+e); return 0; }
        try{ is.close();}catch(IOException e){ e.printStackTrace();  return 0; }
        return 1;
    }

    /**
     * Recording starts only if the AudioRecord initialized; otherwise mRec is left null and the
     * talk side reads nothing. Playback starts regardless. The three threads are created here but
     * not started.
     */
    public AUD()
    {
        bufferSizeRec = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONTIGURATION,AUDIO_ENCODING);
        bufferRec = new short[bufferSizeRec];
        mRec = new AudioRecord(MediaRecorder.AudioSource.MIC,FREQUENCY,CHANNEL_CONTIGURATION,AUDIO_ENCODING,bufferSizeRec);
        ATBufSize = AudioTrack.getMinBufferSize(OUT_FREQUENCY,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Playback buffer size in bytes; in MODE_STREAM this bounds how much written audio can
        // wait in the track.
        ATBufSize = ATBufSize + 2048;
        ATBuf = new short[ATBufSize /4];
        mPlay = new AudioTrack(AudioManager.STREAM_MUSIC,OUT_FREQUENCY,CHANNEL_CONTIGURATION,AUDIO_ENCODING,ATBufSize,AudioTrack.MODE_STREAM);
        int result = mRec.getState();
        if(result != AudioRecord.STATE_INITIALIZED) {
            mRec.release();
            mRec = null;
            Log.e("skia","AUD result="+result);
        }
        else{
            // Recording runs from here on, even while the talk loops are not reading.
            mRec.startRecording();
        }
        // Creates the socket and the packet and display buffers the threads use; InitUdp returns
        // -1 early when socket setup or the address lookup fails.
        InitUdp();
        mPlay.play();
        MakeTH_Listern();
        MakeTH_Tell();
        MakeTH_Transfer();
    }

    //---------- RECVBUF -----------
    int nSend = 0;
    int nRecv = 0;
    /**
     * Direct-mode mic bytes waiting to be sent; nSend counts them, the talk loop appends at nSend,
     * and SendAudioDirect removes from the front, both under the object lock.
     */
    byte[] BufSend = new byte[R_TELL_BUF_SZ];
    //-----------------------------------
    int InitUdp()
    {
        //---------- UDP Sock生成-----------------
        try { AudUdpSock = new DatagramSocket();  }
        catch( SocketException e){e.printStackTrace(); Log.e(g.TAG_AUDIO,"DatagramSocket e="+e);return -1;}

        // A 1 ms receive timeout keeps RecvFrom_N from stalling its loop; a timeout surfaces there
        // as an IOException and gives -1.
        try { AudUdpSock.setSoTimeout(1);  }
        catch( SocketException e){  Log.d(g.TAG_AUDIO,"setSoTimeout e="+e); e.printStackTrace(); return -1;}

        try { rAddr = InetAddress.getByName(g.ServerIP);}
        catch(UnknownHostException e) { e.printStackTrace(); Log.e(g.TAG_AUDIO,"InetAddress e="+e); return -1; }
        Log.d(g.TAG_AUDIO, String.format("InitUdp %s:%d",rAddr.getHostAddress(),rPort));

        // These buffers are allocated only once socket setup and the lookup have succeeded.
        bT_UDP = new byte[MAX_UDP_LEN];
        bR_UDP = new byte[MAX_UDP_LEN];
        bDispL = new byte[bDispMax];
        bDispS = new byte[bDispMax];

        return 1;
    }

    /**
     * Header is byte 0 the type, then the length as low byte and high byte. len is the whole
     * datagram length including these 3 bytes and becomes the send length; for example 4096 gives
     * bytes 0x00 and 0x10.
     */
    void  Make_HDR( int type,int len)
    {
        bT_UDP[0] = (byte)(type & 0x00ff);
        bT_UDP[1] = (byte)(len & 0x00ff);
        bT_UDP[2] = (byte)((len>>8) & 0x00ff);
        TxLen = len;
    }

    /**
     * Parses the header of the last datagram received into rxtype and rxlen, using the same layout
     * as Make_HDR.
     */
    void DecodeRx()
    {
        rxtype = bR_UDP[0] & 0x00ff;
        rxlen  = bR_UDP[1] & 0x00ff;
        rxlen  += (bR_UDP[2] & 0x00ff) << 8;

        Log.e(g.TAG_AUDIO, String.format("rxtype=0x%02x, rxlen=%d",rxtype,rxlen));

    }

    //---------------- SEND ------------------------------------------------------------
    void SendTo()
    {
        // Sends the first TxLen bytes of bT_UDP, so Make_HDR must run first; send errors are
        // logged and otherwise dropped.
        DatagramPacket data = new DatagramPacket(bT_UDP, TxLen,rAddr,rPort);

        try {AudUdpSock.send(data);}
        catch(IOException e) { e.printStackTrace(); Log.e(g.TAG_AUDIO,"send e="+e);  }
    }

    /**
     * Returns the datagram length, or -1 when nothing arrives within the socket timeout or the
     * receive fails. A datagram longer than MAX_UDP_LEN is cut to that length.
     */
    int RecvFrom_N() //Recv
    {
        DatagramPacket data = new DatagramPacket(bR_UDP, MAX_UDP_LEN);
        try { AudUdpSock.receive(data); }
        catch(IOException e){ e.printStackTrace(); return -1;  }
        return data.getLength();
    }
    //-----------------------------------
    byte[] Tobytes(short[] src)
    {
        // Splits each sample into its low byte then its high byte; the whole array is converted,
        // whatever count the last read returned, so callers copy only the bytes they need.
        byte[] buf = new byte[src.length*2];
        for(int i=0; i<src.length; i++) {
            byte LB = (byte) (src[i] & 0xff);
            byte HB = (byte) ((src[i]>>8) & 0xff);
            buf[i*2]   = LB;
            buf[i*2+1] = HB;
        }
        return buf;
    }

    /**
     * Inverse of Tobytes; the shift sign-extends the high byte so negative samples keep their
     * sign, and an odd trailing byte is ignored.
     */
    short[]  ToShort(byte[] src)
    {
        short[] buf = new short[src.length/2];
        for(int i=0; i<buf.length; i++) {
            int LB = src[i*2] & 0xff;
            int hb = src[i*2+1] <<8;
            buf[i] = (short)(LB | hb);
        }
        return buf;
    }

    // -------- Display Listern ---------
    void DISP_Listen(Canvas canvas)
    {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.argb(255,118,229,242));
        p.setStyle(Paint.Style.STROKE);

        // Listen frame spans 30 to 70 percent of g.LCDW_ and 10 to 70 percent of g.LCDH_.
        int x1 = (int)(g.LCDW_ * 0.30);
        int y1 = (int)(g.LCDH_ * 0.10);
        int x2 = (int)(g.LCDW_ * 0.70);
        int y2 = (int)(g.LCDH_ * 0.70);
        int w = x2-x1;
        int h = y2-y1;
        canvas.drawRect(x1,y1,x2,y2,p);

        // Each sample becomes one vertical stroke from the centre line. The loop runs from the
        // last sample, drawn at the left edge, down to index 1, drawn near the right, so the
        // newest audio appears at the left; index 0 is never drawn.
        short[] temp = ToShort(bDispL);
        int dlen = temp.length;
        double nrm_x = (double)w / dlen;
        // Vertical scale: a sample of 20000 reaches half the frame height from the centre, and
        // positive samples go downward because screen y grows down.
        double nrm_y = h / 40000.0;
        int cy = y1+h/2;
        canvas.drawLine(x1,cy,x2,cy,p);
        for(int i=(dlen-1); i>0; i--){
            int ly = (int)(temp[i]*nrm_y) + cy;
            int lx = x1+(int)((dlen-i)*nrm_x);
            canvas.drawLine(lx,ly,lx,cy,p);
        }
    }

    // ------------- Display Speak ------------------------
    void DISP_Speak(Canvas canvas)
    {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.argb(100,0,0,0));
        p.setStyle(Paint.Style.STROKE);

        Paint v = new Paint();
        v.setAntiAlias(true);
        v.setColor(Color.argb(tell_alpa,118,255,0));
        v.setStyle(Paint.Style.STROKE);

        // Speak frame covers 40 to 70 percent of the height, the lower half of the listen frame.
        int x1 = (int)(g.LCDW_ * 0.30);
        int x2 = (int)(g.LCDW_ * 0.70);
        int y1 = (int)(g.LCDH_ * 0.40);
        int y2 = (int)(g.LCDH_ * 0.70);
        int w = x2-x1;
        int h = y2-y1;
        int wh = h/2;

        short[] temp = ToShort(bDispS);
        int dlen = temp.length;

        double nrm_x = (double)w / dlen;

        int cy = y1+h/2;
        canvas.drawLine(x1,cy,x2,cy,p);
        for(int i=(dlen-1); i>0; i--){
            // Stroke height is wh times the sample over 60000, clamped to the half height; full
            // scale 32767 gives about 55 percent of wh.
            int ly = (int)((double)wh*temp[i]/60000);
            if(ly > wh) ly = wh;
            if(ly < -wh) ly = -wh;
            int lx = x1+(int)((dlen-i)*nrm_x);
            canvas.drawLine(lx,cy+ly,lx,cy,v); //塗りつぶし
        }
    }

    // -------- Display Listern ---------
    void DISP_Listen_put(byte[] pcm,int len)
    {
        // Scrolls the display window: drops the oldest len bytes from the front and appends pcm at
        // the end, so len must not exceed bDispMax. Example: with len 4093 the newest 28907 old
        // bytes move to the front.
        byte[] backup = new byte[bDispMax];
        System.arraycopy(bDispL,0,backup,0,bDispMax);
        System.arraycopy(backup,len,bDispL,0,bDispMax-len);
        System.arraycopy(pcm,0,bDispL,bDispMax-len,len);
    }

    void DISP_Listen_reset()
    {
        // Zeros draw as a flat line.
        Arrays.fill(bDispL,(byte)0);
    }

    // ------------- Display Speak ------------------------
    void DISP_Speak_put(byte[] pcm,int len)
    {
        // Same scrolling as DISP_Listen_put, for the talk display window.
        byte[] backup = new byte[bDispMax];
        System.arraycopy(bDispS,0,backup,0,bDispMax);
        System.arraycopy(backup,len,bDispS,0,bDispMax-len);
        System.arraycopy(pcm,0,bDispS,bDispMax-len,len);
    }

    void DISP_Speak_reset()
    {
        Arrays.fill(bDispS,(byte)0);
    }

    /**
     * Performs one step per call and is driven repeatedly by the listen loop: step 0 sends a
     * listen-on request, step 1 polls once for a reply, step 2 pauses 50 ms after no reply. Any
     * reply returns to step 0, and only a reply of type A_LISTERN_ON sets DOpen, after which the
     * caller stops calling this.
     */
    void AudioOn_Process()
    {
        switch(step){
            case 0:
                Make_HDR(A_LISTERN_ON,3);
                SendTo();
                Log.d(g.TAG_AUDIO, String.format("SendTo() Listern_on"));
                step = 1;
                break;

            case 1:
                RxLen = RecvFrom_N();
                if(RxLen <= 0) {
                    Log.d(g.TAG_AUDIO, String.format("No-Response"));
                    step = 2;
                }
                else{
                    DecodeRx();
                    if(rxtype == A_LISTERN_ON)
                        DOpen = ROBOT_MIC_EN;
                    step = 0;
                }
                break;
            case 2:
                DMsec(50);
                step = 0;
                break;
        }
    }

    /**
     * Same three-step cycle for closing; only a reply of type A_LISTERN_OFF resets DOpen to 0, and
     * any reply returns to step 0.
     */
    void AudioOff_Process()
    {
        switch(step){
            case 0:
                Make_HDR(A_LISTERN_OFF,3);
                SendTo();
                step = 1;
                Log.d(g.TAG_AUDIO, String.format("A_LISTERN_OFF"));
                break;

            case 1:
                RxLen = RecvFrom_N();
                if(RxLen <= 0) {

                    step = 2;
                }
                else{
                    DecodeRx();
                    if(rxtype == A_LISTERN_OFF)
                        DOpen = 0;
                    step = 0;
                }
                break;
            case 2:
                DMsec(50);
                step = 0;
                break;
        }
    }

    // ---------------- Audio Thread用.........
    synchronized void RecvAudioDirect()
    {
        // Appends one received datagram, starting from its header bytes, to BufRecv. If it would
        // reach capacity, writing restarts at 0 and unplayed bytes are dropped.
        int recvLen = RecvFrom_N();

        if(recvLen > 0) {
            if ((nRecv + recvLen) >= R_LISN_BUF_SZ)
                nRecv = 0;
            System.arraycopy(bR_UDP, 0, BufRecv, nRecv, recvLen);
            nRecv +=recvLen;
            DISP_Listen_put(bR_UDP, recvLen);
        }
    }

    /**
     * Sends at most one datagram per call. Example: nSend 6000 sends 4093 payload bytes with a
     * header length of 4096 and leaves 1907 for the next call.
     */
    synchronized void SendAudioDirect()
    {
        if(nSend > 0){
            int len = nSend;
            int sz = bT_UDP.length - 3;
            if(len > sz ) len = sz;

            Make_HDR(A_TELL_ON,3+len);
            DISP_Speak_put(BufSend,len);
            System.arraycopy(BufSend, 0, bT_UDP, 3, len);
            nSend -= len;
            // What is left moves to the front for the next datagram.
            System.arraycopy(BufSend, len, BufSend, 0, nSend);
            Log.e(g.TAG_AUDIO,String.format("[TELL-D] 2.sendto = %d",len));
            SendTo();
        }
    }

    //---------------  Audio Thread ------------------------------------
    public void MainListern() {
        switch(modeConnect)
        {
            case 0:
                DMsec(100);
            break;

            // Direct mode: with C_audio_en at ROBOT_MIC_EN it runs the open handshake until DOpen
            // is set, then plays BufRecv unless talk is on; with C_audio_en at 0 it runs the close
            // handshake while open. Every pass ends with a 5 ms pause.
            case RUN_DIRECT:
                if(g.CurrBot.C_audio_en == ROBOT_MIC_EN){

                    if(DOpen == 0) {
                        AudioOn_Process();
                        WR_Lisn = 0;
                    }
                    else{
                      if(g.CurrBot.C_tell_on == 1) {//Tell Process
                          DMsec(10);
                          return;
                      }
                      else{
                          if (nRecv > 0) { //受信されてきた音声を再生する
                              // Takes everything the transfer thread has gathered, empties
                              // BufRecv for the next batch, then plays it.
                              byte[] play;
                              synchronized (this) { play = Arrays.copyOf(BufRecv, nRecv); nRecv = 0; }
                              // The write happens outside the lock, so the transfer thread can
                              // keep filling BufRecv while the track takes this batch.
                              mPlay.write(play, 0, play.length);
                          }
                      }
                    }
                }
                else if(g.CurrBot.C_audio_en == 0){
                    if(DOpen == ROBOT_MIC_EN)
                        AudioOff_Process();//UDPで音声を停止(ROBOTへ信号)
                    else
                        DMsec(50);
                }
                DMsec(5);
            break;

            case RUN_INTERNET:
                if( g.CurrBot.C_audio_en != 0 ){
                    if(g.CurrBot.C_tell_on == 1) //送信中はリスニングしない
                        DMsec(10);
                    else {
                        // Takes exactly the bytes currently buffered, so R_Lisn_Get's
                        // all-or-nothing check is met and the ring is emptied in one call.
                        int rlen = R_Lisn_ValidLen();
                        if (rlen > 0) {
                            byte[] rbuf = new byte[rlen];
                            R_Lisn_Get(rbuf, rlen);
                            mPlay.write(rbuf, 0, rlen);
                        }
                        DMsec(1);
                    }
                }
                else
                    DMsec(50); // not listening: wait, as RUN_DIRECT does, rather than spin
            break;
        }
    }
    //------------ TELL Thread -----------------------
    public void MainTell()
    {
        // The talk side captures mic audio only while C_tell_on is 1. In RUN_DIRECT it also
        // requires the handshake to have opened (DOpen == ROBOT_MIC_EN).
        switch(modeConnect)
        {
            case 0:
                DMsec(100);
                break;

            case RUN_DIRECT:
                if(DOpen == ROBOT_MIC_EN){
                    if(g.CurrBot.C_tell_on==0){
                        DISP_Speak_reset(); //Speakを停止する
                        synchronized (this) { nSend = 0; }
                        DMsec(10);
                    }
                    else{
                        //Tell処理
                        // bufferSizeRec counts bytes; read() takes a count of 16-bit samples.
                        int readSize = (mRec == null) ? 0 : mRec.read(bufferRec, 0, bufferSizeRec / 2);
                        if(readSize > 0){
                            MIC_NoiseReducer(bufferRec, readSize);
                            // Sample count to bytes, at 2 bytes per 16-bit sample.
                            int speaklen = readSize * 2;
                            Log.e(g.TAG_AUDIO,String.format("[TELL-D] 1.put = %d",speaklen));

                            // When BufSend cannot take the new block, writing restarts at 0 and
                            // any unsent bytes are dropped.
                            // nSend and BufSend are shared with the transfer thread's SendAudioDirect.
                            synchronized (this) {
                            if( (nSend+speaklen) >= BufSend.length)
                                nSend = 0;
                            System.arraycopy(Tobytes(bufferRec), 0, BufSend, nSend, speaklen);
                            nSend +=speaklen;
                            }
                        }
                        DMsec(1);
                    }
                }
                else
                    DMsec(50);
                break;

            case RUN_INTERNET:
                if(g.CurrBot.C_tell_on==0){
                    DISP_Speak_reset(); //Speakを停止する
                    micstart_cnt = 0;
                    DMsec(10);
                }
                else{

                    //Tell処理
                    int dlyCount = 10;
                    // Capture starts after ten 10 ms waits, about 100 ms after C_tell_on becomes
                    // 1; micstart_cnt returns to 0 whenever talk is off, so every new talk period
                    // waits again.
                    if(micstart_cnt++ < dlyCount){
                        DMsec(10);
                        Log.e(g.TAG_AUDIO,String.format("[TELL] micstart_cnt = %d",micstart_cnt));
                    }
                    else{
                        // bufferSizeRec counts bytes; read() takes a count of 16-bit samples.
                        int readSize = (mRec == null) ? 0 : mRec.read(bufferRec, 0, bufferSizeRec / 2);
                        if(readSize > 0){
                            MIC_NoiseReducer(bufferRec, readSize);
                            int speaklen = readSize * 2;
                            // Only speaklen bytes of the converted block are queued; if the talk
                            // ring lacks room, R_Tell_Put resets it.
                            R_Tell_Put(Tobytes(bufferRec),speaklen); //Tell
                            Log.e(g.TAG_AUDIO,String.format("[TELL] 1.put = %d",speaklen));
                        }
                        DMsec(1);
                    }
                }
                break;
        }
    }

    /**
     * Creates but does not start the listen thread. The thread polls every 100 ms until
     * g.RobotVersion is 0 or more, returns for good if it is below g.AppBot2, and otherwise calls
     * MainListern forever.
     */
    public void MakeTH_Listern() {
        micTh = (new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    if (g.RobotVersion < 0) {
                        DMsec(100);
                        continue;
                    } else {
                        break;
                    }
                }

                if(g.RobotVersion < g.AppBot2)
                {
                    Log.e(g.TAG_AUDIO,String.format("I'm Not a Appbot2...%d",g.RobotVersion));
                    return;
                }
                while (true) {
                    MainListern();
                }
            }
            })
        );
    }

    //------------ TELL Thread -----------------------
    public void MakeTH_Tell() {
        // Same start-up gate as the listen thread, after which the thread calls MainTell forever.
        spkTh = (new Thread(new Runnable() {
                    @Override
                        public void run() {
                            while(true) {
                                if (g.RobotVersion < 0) {
                                    DMsec(100);
                                    continue;
                                } else {
                                    break;
                                }
                            }

                            if(g.RobotVersion < g.AppBot2)
                            {
                                Log.e(g.TAG_AUDIO,String.format("I'm Not a Appbot2...%d",g.RobotVersion));
                                return;
                            }
                            while (true) {
                                MainTell();
                            }
                    }
                })
        );
    }

    /**
     * Same start-up gate. Then, only in direct mode with the handshake open, each pass receives up
     * to one datagram and sends up to one, with 5 ms between passes; otherwise it waits 50 ms.
     */
    public void MakeTH_Transfer() {
        TrandferTh = (new Thread(new Runnable() {
                    @Override
                        public void run() {
                            while(true){
                              if( g.RobotVersion<0){
                                 DMsec(100);
                                 continue;
                              }
                              else
                                  break;
                            }

                            if(g.RobotVersion < g.AppBot2)
                            {
                                Log.e(g.TAG_AUDIO,String.format("I'm Not a Appbot2...%d",g.RobotVersion));
                                return;
                            }
                            while (true) {
                                if((DOpen == ROBOT_MIC_EN) && (modeConnect == RUN_DIRECT) ) {
                                    RecvAudioDirect();
                                    SendAudioDirect();
                                    DMsec(5);
                                }
                                else
                                    DMsec(50);
                            }
                    }
                })
        );
    }

    void  MIC_NoiseReducer(short[] buffer, int ReadSize)
    {
        for (int i = 0; i < ReadSize; i++) {
        }
    }

}
