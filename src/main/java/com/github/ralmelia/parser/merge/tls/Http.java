package com.github.ralmelia.parser.merge.tls;

// HttpClient under the name SessionManager uses
public class Http extends HttpClient {
}
