package com.norlavik.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.norlavik.network.Messages.Packet;
import com.norlavik.network.Messages.Packet.AckType;
import com.norlavik.network.Messages.Packet.MessageType;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.bluetooth.PriorityClaim;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.core.NativeLoader;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.radio.RadioMessages;
import com.norlavik.sensor.SensorDataSource;
import com.norlavik.util.DeviceIdProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.slf4j.LoggerFactory;

/** The remote agent on loopback: control channel on 13200, Wi-Fi stream on 13100, sensor stream on 13101. */
@RunWith(RobolectricTestRunner.class)
public class ManagerServerTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private ManagerServer server;
    private Socket socket;
    private CodedInputStream in;
    private CodedOutputStream out;

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        server = new OutOfBandController(new SensorDataSource(context));
        server.startMainListener();
        socket = new Socket(InetAddress.getLoopbackAddress(), 13200);
        socket.setSoTimeout(5000);
        in = CodedInputStream.newInstance(socket.getInputStream());
        out = CodedOutputStream.newInstance(socket.getOutputStream());
        send(MessageType.HELLO, AckType.WRITE_ACK_RETVAL_START);
        Packet hello = read();
        assertEquals(MessageType.HELLO, hello.getType());
        assertEquals(1, hello.getCount());
        assertEquals(DeviceIdProvider.INSTANCE.id, hello.getTimestamp());
    }

    @After
    public void stop() throws IOException {
        socket.close();
        server.stopMainListener();
    }

    private void send(MessageType type, AckType ack) throws IOException {
        out.writeMessageNoTag(Packet.newBuilder().setType(type).setAck(ack).setCount(1).build());
        out.flush();
    }

    private Packet read() throws IOException {
        return ResponseHelper.readMessage(LoggerFactory.getLogger(getClass()), in);
    }

    private void assertAck() throws IOException {
        Packet ack = read();
        assertEquals(MessageType.RESPONSE, ack.getType());
        assertEquals(ack.getText(), AckType.WRITE_ACK_RETVAL_START, ack.getAck());
    }

    @Test
    public void nopAgentInfoAndFlushedErrors() throws Exception {
        send(MessageType.NOP, AckType.WRITE_ACK_RETVAL_START);
        assertAck();

        send(MessageType.AGENT_INFO, AckType.WRITE_ACK_RETVAL_START);
        Messages.DeviceInfo info = Messages.DeviceInfo.newBuilder().mergeFrom(read().getPayload()).build();
        assertEquals(Messages.DeviceInfo.Platform.ANDROID, info.getPlatform());
        assertEquals(DeviceIdProvider.INSTANCE.id, info.getCreatedAt());
        assertEquals(Build.BOARD, info.getDeviceId());

        // an error reply reaches the peer without a later message to flush it
        send(MessageType.HELLO, AckType.WRITE_ACK_RETVAL_START);
        Packet error = read();
        assertEquals(AckType.READ_NACK_STOP, error.getAck());
        assertEquals("Unknown Command", error.getText());
    }

    @Test
    public void sensorOobStartStreamsSamplesAndStopClosesThePort() throws Exception {
        // the command, then its action; one ack and no second reply
        send(MessageType.SENSOR_OOB, AckType.WRITE_ACK_RETVAL_START);
        send(MessageType.SENSOR_OOB, AckType.WRITE_ACK_RETVAL_START);
        assertAck();

        try (Socket oob = new Socket(InetAddress.getLoopbackAddress(), 13101)) {
            oob.setSoTimeout(5000);
            // the connection is served on its own thread: feed readings until one arrives
            Thread feeder = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                            .setValues(new float[] {1f, 2f, 9.5f}).setTimestamp(77L).setAccuracy(3).build());
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            feeder.start();
            CodedInputStream sample = CodedInputStream.newInstance(oob.getInputStream());
            try {
                int limit = sample.pushLimit(sample.readRawVarint32());
                assertEquals(1 << 3, sample.readTag());
                assertEquals(1, sample.readEnum()); // ACCELEROMETER
                assertEquals(2 << 3 | 1, sample.readTag());
                assertEquals(77L, sample.readFixed64());
                assertEquals(3 << 3, sample.readTag());
                assertEquals(3, sample.readInt32());
                assertEquals(4 << 3 | 2, sample.readTag());
                assertTrue(sample.readString().startsWith("android:"));
                for (float value : new float[] {1f, 2f, 9.5f}) {
                    assertEquals(5 << 3 | 5, sample.readTag());
                    assertEquals(value, sample.readFloat(), 0f);
                }
                assertEquals(0, sample.getBytesUntilLimit());
                sample.popLimit(limit);
            } finally {
                feeder.interrupt();
                feeder.join();
            }
        }

        send(MessageType.SENSOR_OOB, AckType.WRITE_ACK_RETVAL_START);
        send(MessageType.SENSOR_OOB, AckType.READ_NACK_STOP);
        assertAck();
        assertTrue(sensors.getListeners().isEmpty());
        // The JDK finishes closing a server socket when its accept thread wakes, so allow a moment.
        for (long end = System.currentTimeMillis() + 3000; ; Thread.sleep(50)) {
            try {
                new Socket(InetAddress.getLoopbackAddress(), 13101).close();
            } catch (ConnectException expected) {
                break;
            }
            if (System.currentTimeMillis() > end) {
                fail("the sensor stream still listens");
            }
        }
    }

    @Test
    public void wifiOobStreamsScansAtTheRemotePriorityAndStopReleasesIt() throws Exception {
        NativeLoader.load();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("indoors", "10:10:10:10:10:10", "[ESS]", -48, 2437)));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        WifiSource source = new WifiSource(executor, context);
        source.start();
        List<PriorityClaim> claims = new ArrayList<>(ClaimManager.INSTANCE.getClaims());
        send(MessageType.WIFI_OOB, AckType.WRITE_ACK_RETVAL_START);
        send(MessageType.WIFI_OOB, AckType.WRITE_ACK_RETVAL_START);
        assertAck();
        try (Socket oob = new Socket(InetAddress.getLoopbackAddress(), 13100)) {
            // the client asks for scans at high priority, then reads until a measurement comes
            RadioMessages.Subscription.newBuilder().setPriority(RadioMessages.Subscription.Priority.PRIORITY_HIGH)
                    .build().writeDelimitedTo(oob.getOutputStream());
            InputStream stream = oob.getInputStream();
            RadioMessages.Measurement.MeasurementBuilder measurement = RadioMessages.Measurement.newBuilder();
            RadioMessages.MessageKind kind;
            do {
                for (long end = System.currentTimeMillis() + 10000; stream.available() == 0; Thread.sleep(20)) {
                    assertTrue("no radio event", System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idle(); // scan results are broadcast there
                }
                RadioMessages.Envelope.EnvelopeBuilder envelope = RadioMessages.Envelope.newBuilder();
                envelope.mergeDelimitedFrom(stream);
                kind = envelope.build().getKind();
                // the body of a producer or priority event is skipped
                (kind == RadioMessages.MessageKind.DATA ? measurement : RadioMessages.ScanEvent.newBuilder())
                        .mergeDelimitedFrom(stream);
            } while (kind != RadioMessages.MessageKind.DATA);
            RadioMessages.Measurement scan = measurement.build();
            assertEquals("indoors", scan.getLabel());
            assertEquals(0x101010101010L, scan.getDuration());
            assertEquals(-48, scan.getRssi());
            assertEquals(RadioMessages.RadioType.WLAN, scan.getRadioType());
            assertTrue(ClaimManager.INSTANCE.getClaims().stream()
                    .anyMatch(c -> c.claimPriority == ClaimPriority.PRIORITY_HIGH));

            send(MessageType.WIFI_OOB, AckType.WRITE_ACK_RETVAL_START);
            send(MessageType.WIFI_OOB, AckType.READ_NACK_STOP);
            assertAck();
            assertEquals(claims, new ArrayList<>(ClaimManager.INSTANCE.getClaims()));
        } finally {
            source.stop();
            executor.shutdownNow();
            BeaconAdverts.awaitScansEnded();
        }
    }
}
