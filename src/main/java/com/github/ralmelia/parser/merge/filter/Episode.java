package com.github.ralmelia.parser.merge.filter;

// One play entry of a detail page: the shared episode bean (name, url).
public class Episode extends com.github.ralmelia.parser.merge.model.Episode {
}
