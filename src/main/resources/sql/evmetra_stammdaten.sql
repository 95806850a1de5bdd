-- Datenbank evmetra_stammdaten: die Stammdaten, aus denen SeedFileGenerator die Seeds macht
CREATE TABLE IF NOT EXISTS clusterbasisdaten (
    web_adresse     text,
    mandantengruppe text
);
