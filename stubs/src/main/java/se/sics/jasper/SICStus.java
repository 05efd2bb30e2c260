package se.sics.jasper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for SICStus Prolog's Java interface (se.sics.jasper), which cannot be had here. It
 * hands every goal to SWI-Prolog: a swipl child process (Debian package swi-prolog-nox, or the
 * program named by the system property jasper.swipl) runs the driver jasper.pl beside this
 * class, which also maps SICStus's clpfd names onto SWI's library(clpfd). Only the members that
 * the fd facade's SICStus backend calls are here.
 */
public class SICStus {
  private final Process prolog;
  private final Writer toProlog;
  private final BufferedReader fromProlog;
  private int variables;

  public SICStus() throws SPException {
    try {
      File driver = File.createTempFile("jasper", ".pl");
      driver.deleteOnExit();
      try (InputStream in = SICStus.class.getResourceAsStream("jasper.pl")) {
        Files.copy(in, driver.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      prolog = new ProcessBuilder(System.getProperty("jasper.swipl", "swipl"), "-q", driver.getPath())
          .redirectError(ProcessBuilder.Redirect.INHERIT).start();
      toProlog = new OutputStreamWriter(prolog.getOutputStream(), StandardCharsets.UTF_8);
      fromProlog = new BufferedReader(new InputStreamReader(prolog.getInputStream(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new SPException("cannot start SWI-Prolog: " + e);
    }
  }

  int newVariable() {
    return variables++;
  }

  /** Sends one command and returns its reply, without the full stop. */
  synchronized String send(String command) throws SPException {
    try {
      toProlog.write(command + ".\n");
      toProlog.flush();
      String reply = fromProlog.readLine();
      if (reply == null)
        throw new SPException("SWI-Prolog ended");
      reply = reply.substring(0, reply.length() - 1);
      if (reply.startsWith("error("))
        throw new SPException(reply);
      return reply;
    } catch (IOException e) {
      throw new SPException(e.toString());
    }
  }

  private static String goal(String module, String pred, SPTerm[] args) {
    String goal = SPTerm.compound(pred, args);
    return module.equals("") ? goal : SPTerm.quote(module) + ":" + goal;
  }

  /** Runs the goal once; its bindings and constraints stay for every later goal. */
  public boolean query(String module, String pred, SPTerm[] args) throws SPException {
    return send("query(" + goal(module, pred, args) + ")").equals("true");
  }

  public SPQuery openQuery(String module, String pred, SPTerm[] args) throws SPException {
    send("open(" + goal(module, pred, args) + ")");
    return new SPQuery(this);
  }

  /** Reads a term such as "[ff]." */
  public SPTerm readFromString(String term) throws SPException {
    String text = term.trim();
    if (text.endsWith("."))
      text = text.substring(0, text.length() - 1);
    send("parse(" + SPTerm.quote(text) + ")");
    return new SPTerm(this, text, true);
  }

  public void load(String file) throws SPException {
    send("load(" + SPTerm.quote(file) + ")");
  }

  String value(SPTerm term) throws SPException {
    return send("value(" + term.text + ")");
  }
}
