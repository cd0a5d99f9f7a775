// Stand-in for the host's command library (Brigadier), not the real library: collects suggested words.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> words = new ArrayList<>();

    /** remaining: what has been typed of the word so far. */
    public SuggestionsBuilder(String remaining) { this.remaining = remaining; }

    public String getRemaining() { return remaining; }

    public SuggestionsBuilder suggest(String text) {
        words.add(text);
        return this;
    }

    public Suggestions build() { return new Suggestions(words); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
