/*
 * Command-line program that reads seven required arguments, connects with them, reads the named
 * table with its columns and key, and lets Sql2DataC write a data-control class for it into the
 * directory under the package. On success it prints the written file's path; a missing table, an
 * SQL error or a result other than RESULT_OK prints to standard error and exits with status 1.
 */
package example;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.wellevia.console.ArgumentMap;
import org.wellevia.console.Main;
import org.wellevia.sql.LocalConnector;
import org.wellevia.sql.meta.SQLMetaData;
import org.wellevia.sql.meta.TableModel;
import org.wellevia.sql.toclass.Sql2DataC;
import org.wellevia.task.Task;

/**
 * Writes the data-control class of one table and prints the path of the written file.<br>
 * Arguments: driver url user password table directory package
 */
public class GenerateDataControl extends Main
{
    public static void main(String[] args)
    {
        new GenerateDataControl().generate(args);
    }

    private void generate(String[] args)
    {
        ArgumentMap map = new ArgumentMap();
        map.addArgument("driver", true);
        map.addArgument("url", true);
        map.addArgument("user", true);
        map.addArgument("password", true);
        map.addArgument("table", true);
        map.addArgument("directory", true);
        map.addArgument("package", true);
        // The map must be set before makeArgumentList parses args against it.
        setArgumentMap(map);
        makeArgumentList(args);

        LocalConnector connector = new LocalConnector(getArgument("driver"), getArgument("url"),
                getArgument("user"), getArgument("password"));
        Sql2DataC writer;
        try
        {
            SQLMetaData meta = new SQLMetaData(connector.getConnection());
            // Catalog and schema stay null, so the table is looked up by name alone and the first
            // match is used.
            List tables = meta.getTablesWithColumns(null, null, getArgument("table"));
            if(tables.isEmpty())
                fail(getArgument("table") + ": no such table");
            TableModel table = (TableModel)tables.get(0);
            // The key is set on the model before the writer receives it.
            meta.setPrimaryKey(table);
            File directory = new File(getArgument("directory"));
            // Creates any missing parent directories too; its result is not checked.
            directory.mkdirs();
            writer = new Sql2DataC(directory, getArgument("package"), table);
            writer.run();
            connector.close();
        }
        catch(SQLException ex)
        {
            fail(ex.getMessage());
            // fail() never returns, but the compiler cannot see that; the return keeps writer
            // definitely assigned for the code below.
            return;
        }
        if(writer.getResult() != Task.RESULT_OK)
        {
            // Each message is printed on its own line before exiting.
            for(Iterator it = writer.getMessages().iterator(); it.hasNext();)
                System.err.println(it.next());
            System.exit(1);
        }
        System.out.println(writer.getResultfile().getPath());
    }

    /**
     * Prints the message to standard error and ends the JVM with status 1, so it never returns to
     * its caller.
     */
    private void fail(String message)
    {
        System.err.println(message);
        System.exit(1);
    }
}
