// The start: loads a data file into the store, then passes typed commands on to the plug-ins as the platform would.
package start;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.Store;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.AssembleHandleArgs;
import kd.scm.scp.service.scpsaloutstock.ScpAutoSalOutStockPlugin;

/**
 * 启动程序：一行一个命令
 */
public final class ScpStart {

    /**
     * Printed once at start-up and again after an unknown command or one with too few words, so it
     * must list every command that MIN_WORDS accepts.
     */
    private static final String HELP = "commands: open <form> [key=value ...] | click <item> | rows <entry> <row> [row ...]"
            + " | link <entry> <field> <row> | answer yes|no | show [entry] | salout cosmic|eas|xk <billno> ..."
            + " | callback eas|xk <json> | help";

    /**
     * The keys are the only accepted commands, and each value counts the command word itself:
     * "rows" needs 3, as in "rows materialentry 0". A command missing from this map is reported
     * unknown before execute is reached.
     */
    private static final Map<String, Integer> MIN_WORDS = Map.of("open", 2, "click", 2, "rows", 3, "link", 4,
            "answer", 2, "show", 1, "salout", 3, "callback", 3, "help", 1);

    private final PrintStream out;
    /**
     * The form the commands act on; null until the first successful open, then replaced by each
     * later open.
     */
    private FormView view;
    /**
     * How many of the view's records have already been echoed, so run prints only the ones a
     * command added; open resets it to 0 because the new view has its own record list.
     */
    private int printed;

    private ScpStart(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: ScpStart <data file>");
            System.exit(2);
        }
        // The store is loaded before any command is read, since every command reads bills or forms
        // from it; try-with-resources closes the file even if loading fails.
        try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
            Store.load(in);
        }
        // Auto-flush makes each line appear as soon as it is printed, and UTF-8 keeps non-ASCII
        // field values readable.
        ScpStart start = new ScpStart(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        start.out.println("loaded " + args[0] + "; " + HELP);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input, so a command script can be piped in; trimming stops leading
        // spaces from giving an empty first word after the split.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            start.run(line.trim());
        }
    }

    private void run(String line) {
        // Blank lines and lines starting with # are skipped without an echo, so a script can carry
        // its own comments.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        String[] words = line.split("\\s+");
        Integer minWords = MIN_WORDS.get(words[0]);
        // Number errors, a missing form and plug-in exceptions are RuntimeExceptions, so a failing
        // command prints "failed" and the loop goes on with the next line.
        try {
            if (minWords == null) {
                out.println("unknown command '" + words[0] + "'; " + HELP);
            } else if (words.length < minWords) {
                out.println("'" + words[0] + "' needs more words; " + HELP);
            } else {
                execute(words, line);
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            out.println("failed: " + e);
        }
        // Runs after every command, failed or not, so records the plug-in wrote before an
        // exception still show. Each record is indented under the echoed command.
        if (view != null) {
            List<String> records = view.getRecords();
            records.subList(printed, records.size()).forEach(record -> out.println("  " + record));
            printed = records.size();
        }
    }

    private void execute(String[] words, String line) throws ReflectiveOperationException {
        switch (words[0]) {
            case "open":
                open(words);
                break;
            case "click":
                view().itemClick(words[1]);
                break;
            case "rows":
                // All words after the entry key are row indexes. The last one is both the focus
                // row and the clicked row, so "rows materialentry 0 2" selects rows 0 and 2 and
                // clicks row 2. Selecting first lets row-click listeners see the whole selection.
                int[] rows = Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray();
                grid(words[1]).selectRows(rows, rows[rows.length - 1]);
                grid(words[1]).entryRowClick(rows[rows.length - 1]);
                break;
            case "link":
                grid(words[1]).hyperLinkClick(words[2], Integer.parseInt(words[3]));
                break;
            case "answer":
                // Only "yes", in any case, answers Yes; every other word answers No.
                view().answer("yes".equalsIgnoreCase(words[1]) ? MessageBoxResult.Yes : MessageBoxResult.No);
                break;
            case "show":
                show(words.length > 1 ? words[1] : null);
                break;
            case "salout":
                salout(words[1], Arrays.asList(words).subList(2, words.length));
                break;
            case "callback":
                // The message is cut from the raw line with a split limit of 3, so a JSON text
                // keeps its inner spaces: "callback eas {"a": 1}" gives {"a": 1}.
                callback(words[1], line.split("\\s+", 3)[2]);
                break;
            default:
                out.println(HELP);
        }
    }

    /**
     * 打开表单；自定义参数 key=value，值中可有空格
     */
    private void open(String[] words) throws ReflectiveOperationException {
        // A word with '=' after at least one character starts a key; a word without '=' is
        // appended, after one space, to the value of the last key. So "open scp_handcheck note=a b
        // org=X" gives note="a b" and org="X". A repeated key keeps its last value, and a plain
        // word before any key is rejected.
        Map<String, Object> params = new HashMap<>();
        String key = null;
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                key = words[i].substring(0, eq);
                params.put(key, words[i].substring(eq + 1));
            } else if (key != null) {
                params.put(key, params.get(key) + " " + words[i]);
            } else {
                throw new IllegalArgumentException("not key=value: " + words[i]);
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(words[1]);
        parameter.setCustomParams(params);
        // A new view replaces the old one even if it shows the same form, so the grid selection
        // and records start over.
        view = FormView.open(parameter);
        printed = 0;
        out.println("  opened " + words[1]);
    }

    private FormView view() {
        if (view == null) {
            // Every command that touches a form or its grids goes through this check, so none of
            // them runs before an open.
            throw new IllegalStateException("no form is open: open scp_handcheck first");
        }
        return view;
    }

    private EntryGrid grid(String entryKey) {
        // An unknown key and a key whose control is not a grid both end here as a failed command.
        EntryGrid grid = view().getControl(entryKey);
        if (grid == null) {
            throw new IllegalArgumentException("no entry " + entryKey);
        }
        return grid;
    }

    /**
     * 打印表头，或分录的行（* 为选中行，{字段 颜色} 为单元格颜色）
     */
    private void show(String entryKey) {
        // With no entry key, prints the header: every property that is not an entry (no item type)
        // and is not "id", all on one line.
        if (entryKey == null) {
            StringBuilder line = new StringBuilder(" ");
            for (DynamicProperty property : view().getModel().getDataEntityType().getProperties().values()) {
                if (property.getItemType() == null && !"id".equals(property.getName())) {
                    line.append(' ').append(property.getName()).append('=')
                            .append(format(view.getModel().getValue(property.getName())));
                }
            }
            out.println(line);
            return;
        }
        EntryGrid grid = grid(entryKey);
        // The rows come from the model and the marks from the grid, so a row shows * only if the
        // last selectRows listed its index.
        List<DynamicObject> rows = view.getModel().getEntryEntity(entryKey);
        out.println("  " + entryKey + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            int row = i;
            StringBuilder line = new StringBuilder(Arrays.stream(grid.getSelectRows()).anyMatch(r -> r == row) ? "  *" : "   ");
            line.append('[').append(i).append(']');
            // Each row uses its own type's properties, so fields added to one row by a later set
            // appear only on that row. Empty values, "id" and "seq" are left out.
            rows.get(i).getDynamicObjectType().getProperties().keySet().forEach(name -> {
                String text = format(rows.get(row).get(name));
                if (!text.isEmpty() && !"id".equals(name) && !"seq".equals(name)) {
                    line.append(' ').append(name).append('=').append(text);
                }
            });
            // Every style the grid holds for this row is appended as {field colour}, which shows
            // the colours a plug-in set.
            for (CellStyle style : grid.getCellStyles()) {
                if (style.getRow() == i) {
                    line.append(" {").append(style.getFieldKey()).append(' ').append(style.getForeColor()).append('}');
                }
            }
            out.println(line);
        }
    }

    /**
     * Referenced objects print their "number", dates print as yyyy-MM-dd, and decimals lose
     * trailing zeros without exponent form: 10.500 prints as 10.5 and 10.00 as 10. A null value
     * gives an empty text, which show then skips.
     */
    private static String format(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("number");
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format(value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? "" : value.toString();
    }

    /**
     * 按单号取销售出库单，执行销售出库插件的组装步骤，打印放入的请求和结果
     */
    private void salout(String target, List<String> billNos) {
        // Each call builds a fresh plug-in, so no request or result carries over from an earlier
        // command. The bills are loaded with just "id" by bill number and handed to the plug-in as
        // its main data before any assemble step runs.
        ScpAutoSalOutStockPlugin plugin = new ScpAutoSalOutStockPlugin();
        DynamicObject[] bills = BusinessDataServiceHelper.load("scp_saloutstock", "id",
                new QFilter[] { new QFilter("billno", "in", billNos) });
        plugin.getScHandleParamProxy().getMajorDataParamArgs().setDynamicObjects(bills);
        plugin.getScHandleParamProxy().getMajorDataParamArgs().setDataServiceId("scp_saloutstock");
        // The bills are loaded before the target is checked, so a wrong target still costs a load
        // and then fails.
        if ("cosmic".equals(target)) {
            plugin.assembleCosmicHandleArgs(new AssembleHandleArgs());
        } else if ("eas".equals(target)) {
            plugin.assembleEASHandleArgs(new AssembleHandleArgs());
        } else if ("xk".equals(target)) {
            plugin.assembleXKHandleArgs(new AssembleHandleArgs());
        } else {
            throw new IllegalArgumentException("salout cosmic|eas|xk, not " + target);
        }
        // Counts the requests the assemble step put into the plug-in's data-handle map, then
        // prints each request under its key.
        out.println("  " + bills.length + " bills, " + plugin.getScHandleParamProxy().getDataHandleArgs().size() + " requests");
        plugin.getScHandleParamProxy().getDataHandleArgs().forEach((key, args) -> out.println("  request " + key + ": " + args));
        out.println("  result: " + plugin.getScDataHandleResult());
    }

    /**
     * 把回调消息交给销售出库插件，打印结果和已保存的入库单号
     */
    private void callback(String target, String message) {
        // A fresh plug-in again; its own result object carries the message into the callback, so
        // the printed result shows what the callback wrote to it.
        ScpAutoSalOutStockPlugin plugin = new ScpAutoSalOutStockPlugin();
        ScDataHandleResult result = plugin.getScDataHandleResult();
        result.setMessage(message);
        if ("eas".equals(target)) {
            plugin.easCallBack(result);
        } else if ("xk".equals(target)) {
            plugin.xkCallBack(result);
        } else {
            throw new IllegalArgumentException("callback eas|xk, not " + target);
        }
        out.println("  result: " + result);
        // The query names entry fields, so each entry row is one result row, ordered by bill
        // number. A top of -1 sets no row limit, and only rows with a filled autorecbillno are
        // printed.
        QueryServiceHelper.query("scp_saloutstock", "billno,materialentry.id entryid,materialentry.autorecbillno autorecbillno",
                new QFilter[] { new QFilter("materialentry.autorecbillno", "!=", "") }, "billno", -1)
                .forEach(row -> out.println("  " + row.getString("billno") + " row " + row.getString("entryid")
                        + " autorecbillno=" + row.getString("autorecbillno")));
    }
}
