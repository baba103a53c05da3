package ru.dalnedor.otf.core.model.request;

/** The body of the calls that take no parameters. */
public class EmptyRequest {
}
