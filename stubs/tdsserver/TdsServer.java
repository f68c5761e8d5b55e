/*
 * Stand-in for the Microsoft SQL Server the app talks to through jTDS: a small TDS 7.1 server
 * (the subset jTDS 1.3.1 uses with its default settings) that runs every statement in an
 * in-process H2 database in MODE=MSSQLServer. Any user, password and database name is accepted;
 * all clients share one in-memory database. Results, update counts and errors come from H2.
 *
 * Supported: PRELOGIN (no encryption), LOGIN7, SQL batches, RPC sp_prepare / sp_execute /
 * sp_prepexec / sp_executesql / sp_unprepare (what PreparedStatement sends with prepareSQL=3),
 * attention (answered after the running request). jTDS's own setup and transaction statements
 * (SELECT @@MAX_PRECISION, SET ..., SET IMPLICIT_TRANSACTIONS ON|OFF for setAutoCommit,
 * IF @@TRANCOUNT > 0 COMMIT|ROLLBACK TRAN for commit/rollback) act on the client's H2 connection.
 *
 * Start:  java -cp <h2.jar>:<classes> tdsserver.TdsServer 127.0.0.1 1433 [schema.sql]
 *         (schema default stubs/tdsserver/schema.sql relative to the working directory, run when it
 *         exists; statements end with ';' at a line end, lines starting with '--' are skipped).
 * Tests:  TdsServer s = TdsServer.start("127.0.0.1", 0, schemaFileOrNull);  // port 0: a free port
 *         DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + s.getPort() + "/anydb", "sa", "x");
 *         s.openH2() or TdsServer.H2_URL for direct access; s.stop() also drops the database.
 */
package tdsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for TDS connections and serves each one on its own daemon thread with a Session. The
 * Session reads the client's messages, runs their SQL on its own H2 connection to the one
 * in-memory database, and builds each reply as TDS tokens in an Out buffer, which is then sent in
 * 4096-byte packets. Each request gets exactly one reply. The Session keeps its prepared SQL and
 * statements in maps keyed by handle. Error numbers, data types and transaction rules are whatever
 * H2 gives, not what SQL Server would give.
 */
public class TdsServer {
    /** The shared database; each client connection gets its own H2 connection to it. */
    public static final String H2_URL = "jdbc:h2:mem:sqlserver;MODE=MSSQLServer;DB_CLOSE_DELAY=-1"
            + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;LOCK_TIMEOUT=10000;NON_KEYWORDS=YEAR";

    private static final LocalDate BASE = LocalDate.of(1900, 1, 1);
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // SQL_Latin1_General_CP1_CI_AS
    private static final Charset CP1252 = Charset.forName("windows-1252");
    private static final int PACKET = 4096;
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final int MORE = 0x01, ERROR = 0x02, COUNT = 0x10, ATTN = 0x20;
    /** RPC procedures by TDS 8 procedure id, from 10 on. */
    private static final List<String> PROCS = Arrays.asList("sp_executesql", "sp_prepare", "sp_execute",
            "sp_prepexec", "sp_prepexecrpc", "sp_unprepare");
    private static final Pattern SETUP = Pattern.compile(
            "(?i)\\s*(SELECT @@MAX_PRECISION|SET .*|USE .*|IF @@TRANCOUNT > 0 (COMMIT|ROLLBACK) TRAN)\\s*");
    private static final Pattern MARKER = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|\\[[^\\]]*\\]|@P(\\d+)");

    private final ServerSocket server = new ServerSocket();
    private final Connection keeper;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

    public static void main(String[] args) throws Exception {
        TdsServer s = start(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : "stubs/tdsserver/schema.sql");
        System.out.println("TDS server on " + args[0] + ":" + s.getPort() + ", H2 " + H2_URL);
        Thread.currentThread().join();
    }

    /** Runs schemaFile (when not null and it exists) and listens on host:port (0 = a free port). */
    public static TdsServer start(String host, int port, String schemaFile) throws IOException, SQLException {
        return new TdsServer(host, port, schemaFile);
    }

    private TdsServer(String host, int port, String schemaFile) throws IOException, SQLException {
        keeper = openH2();
        try {
            if (schemaFile != null && Files.exists(Paths.get(schemaFile))) {
                runSchema(schemaFile);
            }
            server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        } catch (IOException | SQLException e) {
            stop();
            throw e;
        }
        Thread t = new Thread(this::acceptLoop, "tds-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** A new connection to the server's H2 database, for tests to look at or put rows directly. */
    public Connection openH2() throws SQLException {
        return org.h2.Driver.load().connect(H2_URL, new Properties());
    }

    /** Closes the listener and the client connections and drops the in-memory database. */
    public void stop() {
        try {
            server.close();
            synchronized (clients) {
                for (Socket c : clients) {
                    c.close();
                }
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        try (Statement st = keeper.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already gone
        }
    }

    private void runSchema(String file) throws IOException, SQLException {
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.trim().startsWith("--")) {
                sb.append(line).append('\n');
            }
        }
        try (Statement st = keeper.createStatement()) {
            for (String sql : (sb + "\n").split(";[ \\t\\r]*\\n")) {
                if (!sql.trim().isEmpty()) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException(file + ": " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
                    }
                }
            }
        }
    }

    private void acceptLoop() {
        while (true) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            clients.add(s);
            Thread t = new Thread(() -> {
                try (Socket sock = s; Connection h2 = openH2()) {
                    new Session(sock, h2).run();
                } catch (IOException | SQLException e) {
                    // client gone or server stopped
                } finally {
                    clients.remove(s);
                }
            }, "tds-client");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Response buffer with little-endian writers. */
    static final class Out extends ByteArrayOutputStream {
        int lastDone = -1;

        void b(int... v) {
            for (int x : v) {
                write(x);
            }
        }

        void s(int v) {
            b(v, v >> 8);
        }

        void i(int v) {
            b(v, v >> 8, v >> 16, v >> 24);
        }

        void l(long v) {
            i((int) v);
            i((int) (v >> 32));
        }

        void chars(String v) {
            byte[] b = v.getBytes(StandardCharsets.UTF_16LE);
            write(b, 0, b.length);
        }

        void bvar(String v) {
            v = v.length() > 255 ? v.substring(0, 255) : v;
            b(v.length());
            chars(v);
        }

        /** Starts a token with a 2-byte length; end(pos) fills the length in. */
        int start(int token) {
            b(token, 0, 0);
            return count;
        }

        void end(int pos) {
            buf[pos - 2] = (byte) (count - pos);
            buf[pos - 1] = (byte) ((count - pos) >> 8);
        }

        void done(int token, int status, int cmd, int rows) {
            b(token);
            lastDone = count;
            s(status);
            s(cmd);
            i(rows);
        }

        void clearLastMore() {
            buf[lastDone] &= ~MORE;
        }
    }

    /** A T-SQL text with its @Pn markers turned into '?', and the parameter number of each '?'. */
    static final class Sql {
        final String text;
        final List<Integer> order = new ArrayList<>();

        Sql(String tsql) {
            StringBuilder sb = new StringBuilder();
            Matcher m = MARKER.matcher(tsql);
            int last = 0;
            while (m.find()) {
                if (m.group(1) != null) {
                    sb.append(tsql, last, m.start()).append('?');
                    order.add(Integer.parseInt(m.group(1)));
                    last = m.end();
                }
            }
            text = sb.append(tsql.substring(last)).toString();
        }
    }

    /** One client connection. */
    static final class Session {
        private static final int INT = 0, FLT = 1, DEC = 2, BIT = 3, DATE = 4, TIME = 5, BIN = 6, STR = 7;
        private final DataInputStream in;
        private final OutputStream os;
        private final Connection h2;
        private final Map<Integer, Sql> prepared = new HashMap<>();
        private final Map<Integer, PreparedStatement> statements = new HashMap<>();
        private int nextHandle = 1;
        private int packetType;
        private Out out;

        Session(Socket sock, Connection h2) throws IOException {
            this.in = new DataInputStream(sock.getInputStream());
            this.os = sock.getOutputStream();
            this.h2 = h2;
        }

        void run() throws IOException {
            for (byte[] msg = readMessage(); msg != null; msg = readMessage()) {
                out = new Out();
                ByteBuffer bb = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
                if (packetType == 18) {
                    // PRELOGIN: VERSION 8.0.2039 and ENCRYPTION 2 (not supported); data after the 0xFF terminator
                    out.b(0, 0, 11, 0, 6, 1, 0, 17, 0, 1, 0xFF, 8, 0, 7, 0xF7, 0, 0, 2);
                } else if (packetType == 16) {
                    login(bb);
                } else if (packetType == 1) {
                    batch(new String(msg, StandardCharsets.UTF_16LE));
                } else if (packetType == 3) {
                    rpc(bb);
                } else if (packetType == 6) {
                    out.done(DONE, ATTN, 0, 0);
                } else {
                    error(new SQLException("TDS packet type " + packetType + " not supported"));
                    out.done(DONE, ERROR, 0, 0);
                }
                send();
            }
        }

        private byte[] readMessage() throws IOException {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            byte[] h = new byte[8];
            do {
                try {
                    in.readFully(h);
                } catch (IOException e) {
                    return null;
                }
                packetType = h[0];
                byte[] data = new byte[(((h[2] & 255) << 8) | (h[3] & 255)) - 8];
                in.readFully(data);
                msg.write(data, 0, data.length);
            } while ((h[1] & 1) == 0);
            return msg.toByteArray();
        }

        private void send() throws IOException {
            byte[] data = out.toByteArray();
            int pos = 0;
            for (int id = 1; id == 1 || pos < data.length; id++) {
                int n = Math.min(PACKET - 8, data.length - pos);
                byte[] p = new byte[n + 8];
                p[0] = 4;
                p[1] = (byte) (pos + n == data.length ? 1 : 0);
                p[2] = (byte) ((n + 8) >> 8);
                p[3] = (byte) (n + 8);
                p[6] = (byte) id;
                System.arraycopy(data, pos, p, 8, n);
                os.write(p);
                pos += n;
            }
            os.flush();
        }

        private void login(ByteBuffer bb) {
            // Unlike SQL Server, which switches to the named database, the requested name is only
            // echoed back in the change. Language, packet size and the other LOGIN7 fields are not
            // read.
            int off = bb.getShort(68) & 0xFFFF, len = bb.getShort(70) & 0xFFFF;
            envChange(1, len == 0 ? "master" : new String(bb.array(), off, len * 2, StandardCharsets.UTF_16LE), "master");
            int p = out.start(0xE3);
            out.b(7, 5);
            out.write(COLLATION, 0, 5);
            out.b(0);
            out.end(p);
            envChange(2, "us_english", "");
            p = out.start(0xAD);
            // Always reports TDS 7.1 and version 8.00.2039, whatever the client asked for. SQL
            // Server reports its own version and the TDS version both sides agree on.
            out.b(1, 0x71, 0, 0, 1); // interface, TDS 7.1
            out.bvar("Microsoft SQL Server");
            out.b(8, 0, 0x07, 0xF7); // 8.00.2039
            out.end(p);
            // The packet size is fixed at 4096 bytes. SQL Server instead uses the size the client
            // requested at login.
            envChange(4, String.valueOf(PACKET), String.valueOf(PACKET));
            out.done(DONE, 0, 0, 0);
        }

        private void envChange(int type, String now, String old) {
            int p = out.start(0xE3);
            out.b(type);
            out.bvar(now);
            out.bvar(old);
            out.end(p);
        }

        private void error(SQLException e) {
            String msg = String.valueOf(e.getMessage());
            msg = msg.length() > 4000 ? msg.substring(0, 4000) : msg;
            int p = out.start(0xAA);
            out.i(e.getErrorCode());
            out.b(1, 16); // state, severity
            out.s(msg.length());
            out.chars(msg);
            out.bvar("H2");
            out.bvar("");
            out.s(1);
            out.end(p);
        }

        // ---- SQL batches

        private void batch(String sql) {
            String[] lines = sql.split("\r\n");
            boolean setup = true;
            for (String line : lines) {
                setup &= SETUP.matcher(line).matches();
            }
            if (!setup) {
                execute(sql);
            }
            for (int k = 0; setup && k < lines.length; k++) {
                setup(lines[k].trim().toUpperCase());
            }
            if (out.lastDone < 0) {
                out.done(DONE, 0, 0, 0);
            }
            out.clearLastMore();
        }

        /** The statements jTDS sends by itself: connection setup and transactions. */
        private void setup(String line) {
            try {
                if (line.equals("SELECT @@MAX_PRECISION")) {
                    // Always answers 38, returned by H2 as a TINYINT column, where SQL Server
                    // reports its configured maximum.
                    execute("SELECT CAST(38 AS TINYINT)");
                    return;
                } else if (line.equals("SET IMPLICIT_TRANSACTIONS ON")) {
                    h2.setAutoCommit(false);
                } else if (line.equals("SET IMPLICIT_TRANSACTIONS OFF")) {
                    h2.setAutoCommit(true);
                } else if (line.endsWith("COMMIT TRAN") && !h2.getAutoCommit()) {
                    h2.commit();
                } else if (line.endsWith("ROLLBACK TRAN") && !h2.getAutoCommit()) {
                    h2.rollback();
                }
                // Any other SET or USE line is acknowledged without effect. SQL Server would apply
                // the option or switch the database. A commit or rollback with autocommit on is
                // likewise a no-op.
                out.done(DONE, MORE, 0, 0);
            } catch (SQLException e) {
                error(e);
                out.done(DONE, MORE | ERROR, 0, 0);
            }
        }

        private void execute(String sql) {
            try (Statement st = h2.createStatement()) {
                results(st, st.execute(sql), DONE);
            } catch (SQLException e) {
                error(e);
                out.done(DONE, MORE | ERROR, 0, 0);
            }
        }

        private void results(Statement st, boolean isRs, int doneToken) throws SQLException {
            for (;; isRs = st.getMoreResults()) {
                if (isRs) {
                    try (ResultSet rs = st.getResultSet()) {
                        resultSet(rs, doneToken);
                    }
                } else if (st.getUpdateCount() != -1) {
                    out.done(doneToken, MORE | COUNT, 0, st.getUpdateCount());
                } else {
                    return;
                }
            }
        }

        // ---- result sets

        private void resultSet(ResultSet rs, int doneToken) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] kind = new int[n + 1], size = new int[n + 1], scale = new int[n + 1];
            out.b(0x81);
            out.s(n);
            for (int c = 1; c <= n; c++) {
                out.s(0);
                out.s(md.isNullable(c) == ResultSetMetaData.columnNoNulls ? 0 : 1);
                switch (md.getColumnType(c)) {
                    // TINYINT goes out as a 2-byte INTN, where SQL Server sends a 1-byte tinyint.
                    // The value itself is the same.
                    case Types.TINYINT: case Types.SMALLINT: kind[c] = INT; size[c] = 2; break;
                    case Types.INTEGER: kind[c] = INT; size[c] = 4; break;
                    case Types.BIGINT: kind[c] = INT; size[c] = 8; break;
                    case Types.REAL: kind[c] = FLT; size[c] = 4; break;
                    case Types.FLOAT: case Types.DOUBLE: kind[c] = FLT; size[c] = 8; break;
                    case Types.DECIMAL: case Types.NUMERIC: // H2's DECFLOAT (e.g. SUM of FLOAT) goes as FLOAT
                        boolean decFloat = "DECFLOAT".equals(md.getColumnTypeName(c));
                        kind[c] = decFloat ? FLT : DEC;
                        size[c] = 8;
                        break;
                    case Types.BOOLEAN: case Types.BIT: kind[c] = BIT; break;
                    // H2 DATE, TIMESTAMP and TIME columns all go out as 8-byte DATETIME. A date
                    // therefore gains midnight, a time is placed on 1900-01-01, and fractions of a
                    // second are rounded to 1/300 s, so the client cannot tell these types apart.
                    case Types.DATE: case Types.TIMESTAMP: kind[c] = DATE; break;
                    case Types.TIME: kind[c] = TIME; break;
                    case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                        kind[c] = BIN; break;
                    default: kind[c] = STR;
                }
                switch (kind[c]) {
                    case INT: out.b(0x26, size[c]); break;                                   // INTN
                    case FLT: out.b(0x6D, size[c]); break;                                   // FLTN
                    case DEC:                                                                // DECIMALN
                        scale[c] = Math.max(0, Math.min(md.getScale(c), 37));
                        out.b(0x6A, 17, Math.max(scale[c] + 1, Math.min(md.getPrecision(c), 38)), scale[c]);
                        break;
                    case BIT: out.b(0x68, 1); break;                                         // BITN
                    case DATE: case TIME: out.b(0x6F, 8); break;                             // DATETIMN
                    case BIN: out.b(0xA5); out.s(8000); break;                               // VARBINARY
                    // Every other column type, including CHAR, VARCHAR and CLOB, is sent as
                    // NVARCHAR with an 8000-byte declared length and this fixed collation,
                    // whatever type and length H2 reports.
                    default: out.b(0xE7); out.s(8000); out.write(COLLATION, 0, 5);           // NVARCHAR
                }
                out.bvar(md.getColumnLabel(c));
            }
            int rows = 0;
            for (; rs.next(); rows++) {
                out.b(0xD1);
                for (int c = 1; c <= n; c++) {
                    value(rs, c, kind[c], size[c], scale[c]);
                }
            }
            out.done(doneToken, MORE | COUNT, 0xC1, rows);
        }

        private void value(ResultSet rs, int c, int kind, int size, int scale) throws SQLException {
            if (kind == INT || kind == FLT || kind == BIT) {
                long v = kind == FLT ? 0 : rs.getLong(c);
                double d = kind == FLT ? rs.getDouble(c) : 0;
                if (rs.wasNull()) {
                    out.b(0);
                } else if (kind == BIT) {
                    out.b(1, v != 0 ? 1 : 0);
                } else if (kind == FLT) {
                    out.b(size);
                    if (size == 4) out.i(Float.floatToIntBits((float) d)); else out.l(Double.doubleToLongBits(d));
                } else {
                    out.b(size);
                    if (size == 2) out.s((int) v); else if (size == 4) out.i((int) v); else out.l(v);
                }
            } else if (kind == DEC) {
                BigDecimal v = rs.getBigDecimal(c);
                if (v == null) {
                    out.b(0);
                    return;
                }
                BigInteger u = v.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] be = u.abs().toByteArray();
                out.b(17, u.signum() < 0 ? 0 : 1);
                for (int k = 0; k < 16; k++) {
                    out.b(k < be.length ? be[be.length - 1 - k] : 0);
                }
            } else if (kind == DATE || kind == TIME) {
                LocalTime t = kind == TIME ? rs.getObject(c, LocalTime.class) : null;
                LocalDateTime v = kind == TIME ? (t == null ? null : BASE.atTime(t)) : rs.getObject(c, LocalDateTime.class);
                if (v == null) {
                    out.b(0);
                    return;
                }
                long days = ChronoUnit.DAYS.between(BASE, v.toLocalDate());
                // Example: 12:00:00 is 43,200e9 ns, which times 3e-7 gives 12,960,000 ticks.
                // 23:59:59.999 rounds to 25,920,000, which equals 300 × 86400, so the value rolls
                // over to tick 0 of the next day. SQL Server's datetime rounds the same way.
                long ticks = Math.round(v.toLocalTime().toNanoOfDay() * 3e-7); // 1/300 s
                if (ticks >= 300L * 86400) {
                    days++;
                    ticks = 0;
                }
                out.b(8);
                out.i((int) days);
                out.i((int) ticks);
            } else if (kind == BIN) {
                byte[] v = rs.getBytes(c);
                out.s(v == null ? 0xFFFF : Math.min(v.length, 8000));
                if (v != null) {
                    out.write(v, 0, Math.min(v.length, 8000));
                }
            } else {
                String v = rs.getString(c);
                v = v != null && v.length() > 16000 ? v.substring(0, 16000) : v;
                out.s(v == null ? 0xFFFF : v.length() * 2);
                if (v != null) {
                    out.chars(v);
                }
            }
        }

        // ---- RPC

        private void rpc(ByteBuffer bb) {
            int status = 0;
            try {
                int nameLen = bb.getShort() & 0xFFFF, id = nameLen == 0xFFFF ? bb.getShort() : 0;
                String proc = nameLen != 0xFFFF ? str(bb, nameLen * 2, StandardCharsets.UTF_16LE).toLowerCase()
                        : id >= 10 && id < 10 + PROCS.size() ? PROCS.get(id - 10) : "#" + id;
                bb.getShort(); // option flags
                List<String> names = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                while (bb.hasRemaining() && (bb.get(bb.position()) & 0xFF) < 0x80) {
                    names.add(str(bb, (bb.get() & 0xFF) * 2, StandardCharsets.UTF_16LE));
                    bb.get(); // status
                    values.add(readValue(bb));
                }
                if (proc.equals("sp_prepare") || proc.equals("sp_prepexec")) {
                    // Unlike SQL Server's sp_prepare, this only stores the text. H2 first compiles
                    // the statement when the handle is run, so a syntax error shows up at the
                    // first sp_execute rather than at prepare, and no column metadata is returned
                    // here.
                    int h = nextHandle++;
                    prepared.put(h, new Sql((String) values.get(2)));
                    if (proc.equals("sp_prepexec")) {
                        run(h, values.subList(3, values.size()));
                    }
                    out.b(0x79);
                    out.i(0);
                    out.b(0xAC, 0, 0);                  // RETURNVALUE ordinal 0
                    out.bvar(names.get(0));
                    out.b(1, 0, 0, 0, 0, 0x26, 4, 4);   // output, usertype, flags, INTN(4)
                    out.i(h);
                    out.done(DONEPROC, 0, 0, 0);
                    return;
                } else if (proc.equals("sp_execute")) {
                    run(((Number) values.get(0)).intValue(), values.subList(1, values.size()));
                } else if (proc.equals("sp_executesql")) {
                    Sql sql = new Sql((String) values.get(0));
                    try (PreparedStatement ps = h2.prepareStatement(sql.text)) {
                        bind(ps, sql, values.subList(Math.min(2, values.size()), values.size()));
                        results(ps, ps.execute(), DONEINPROC);
                    }
                } else if (proc.equals("sp_unprepare")) {
                    int h = ((Number) values.get(0)).intValue();
                    prepared.remove(h);
                    PreparedStatement ps = statements.remove(h);
                    if (ps != null) {
                        ps.close();
                    }
                } else {
                    // Any procedure other than the listed ones, whether sent by name or by id, is
                    // refused. SQL Server would run it.
                    throw new SQLException("Procedure " + proc + " not supported");
                }
            } catch (SQLException | RuntimeException e) {
                error(e instanceof SQLException ? (SQLException) e : new SQLException(e.toString(), "HY000", 0, e));
                out.done(DONEINPROC, MORE | ERROR, 0, 0);
                status = 1;
            }
            out.b(0x79);
            out.i(status);
            out.done(DONEPROC, 0, 0, 0);
        }

        private void run(int handle, List<Object> values) throws SQLException {
            Sql sql = prepared.get(handle);
            if (sql == null) {
                throw new SQLException("Could not find prepared statement with handle " + handle);
            }
            PreparedStatement ps = statements.get(handle);
            if (ps == null) {
                ps = h2.prepareStatement(sql.text);
                statements.put(handle, ps);
            }
            bind(ps, sql, values);
            results(ps, ps.execute(), DONEINPROC);
        }

        private void bind(PreparedStatement ps, Sql sql, List<Object> values) throws SQLException {
            ps.clearParameters();
            for (int k = 0; k < sql.order.size(); k++) {
                // Binds each '?' from the number in its @Pn marker, counted from zero into the
                // values after the handle or statement text; @P0 takes the first of those values.
                // Unlike sp_executesql on SQL Server, the parameter definition string is ignored,
                // so declared names and types are not checked.
                ps.setObject(k + 1, values.get(sql.order.get(k)));
            }
        }

        private static String str(ByteBuffer bb, int bytes, Charset cs) {
            String s = new String(bb.array(), bb.position(), bytes, cs);
            bb.position(bb.position() + bytes);
            return s;
        }

        private static byte[] bytes(ByteBuffer bb, int len) {
            byte[] v = new byte[len];
            bb.get(v);
            return v;
        }

        private static LocalDateTime dateTime(int days, int ticks) {
            return BASE.plusDays(days).atStartOfDay().plusNanos(Math.round(ticks / 3e-7));
        }

        /** Reads TYPE_INFO and the value of one RPC parameter. */
        private static Object readValue(ByteBuffer bb) {
            int type = bb.get() & 0xFF;
            switch (type) {
                case 0x1F: return null;                                   // NULL
                case 0x30: return bb.get() & 0xFF;                       // TINYINT
                case 0x34: return (int) bb.getShort();                   // SMALLINT
                case 0x38: return bb.getInt();                           // INT
                case 0x7F: return bb.getLong();                          // BIGINT
                case 0x3B: return bb.getFloat();                         // REAL
                case 0x3E: return bb.getDouble();                        // FLOAT
                case 0x32: return bb.get() != 0;                         // BIT
                case 0x3D: return dateTime(bb.getInt(), bb.getInt());    // DATETIME
                case 0x26: case 0x6D: case 0x68: case 0x6F: {            // INTN FLTN BITN DATETIMN
                    bb.get();
                    int len = bb.get() & 0xFF;
                    if (len == 0) {
                        return null;
                    } else if (type == 0x6D) {
                        return len == 4 ? (Object) bb.getFloat() : (Object) bb.getDouble();
                    } else if (type == 0x68) {
                        return bb.get() != 0;
                    } else if (type == 0x6F) {
                        return len == 8 ? dateTime(bb.getInt(), bb.getInt())
                                : BASE.plusDays(bb.getShort() & 0xFFFF).atStartOfDay().plusMinutes(bb.getShort() & 0xFFFF);
                    }
                    return len == 1 ? (Object) (bb.get() & 0xFF) : len == 2 ? (Object) (int) bb.getShort()
                            : len == 4 ? (Object) bb.getInt() : (Object) bb.getLong();
                }
                case 0x6A: case 0x6C: {                                  // DECIMALN NUMERICN
                    bb.getShort(); // size, precision
                    int scale = bb.get();
                    int len = bb.get() & 0xFF;
                    if (len == 0) {
                        return null;
                    }
                    boolean positive = bb.get() == 1;
                    byte[] be = bytes(bb, len - 1);
                    for (int k = 0; k < be.length / 2; k++) {
                        byte x = be[k];
                        be[k] = be[be.length - 1 - k];
                        be[be.length - 1 - k] = x;
                    }
                    BigInteger u = new BigInteger(1, be);
                    return new BigDecimal(positive ? u : u.negate(), scale);
                }
                case 0x27: case 0x2F: case 0x25: case 0x2D: {            // short VARCHAR CHAR VARBINARY BINARY
                    bb.get();
                    int len = bb.get() & 0xFF;
                    return len == 0 ? null : type == 0x25 || type == 0x2D ? bytes(bb, len) : str(bb, len, CP1252);
                }
                case 0xE7: case 0xA7: case 0xEF: case 0xAF: {            // NVARCHAR VARCHAR NCHAR CHAR
                    bb.getShort();
                    // The sent collation is skipped, and non-Unicode text is always decoded as
                    // windows-1252, whatever code page the collation names.
                    bb.position(bb.position() + 5); // collation
                    int len = bb.getShort() & 0xFFFF;
                    return len == 0xFFFF ? null : str(bb, len, type == 0xE7 || type == 0xEF ? StandardCharsets.UTF_16LE : CP1252);
                }
                case 0x63: case 0x23: {                                  // NTEXT TEXT
                    bb.getInt();
                    bb.position(bb.position() + 5); // collation
                    int len = bb.getInt();
                    return len == -1 ? null : str(bb, len, type == 0x63 ? StandardCharsets.UTF_16LE : CP1252);
                }
                case 0xA5: case 0xAD: {                                  // VARBINARY BINARY
                    bb.getShort();
                    int len = bb.getShort() & 0xFFFF;
                    return len == 0xFFFF ? null : bytes(bb, len);
                }
                case 0x22: {                                             // IMAGE
                    bb.getInt();
                    int len = bb.getInt();
                    return len == -1 ? null : bytes(bb, len);
                }
                default:
                    throw new IllegalStateException("RPC parameter type 0x" + Integer.toHexString(type) + " not supported");
            }
        }
    }
}
