-- Tables the DAOs read and write; each station's analyses table (analyses_<code>) is made by AnormAnalysisDao.
CREATE TABLE IF NOT EXISTS qualitometres (
  codequalitometre double precision PRIMARY KEY,
  codebss text
);

CREATE TABLE IF NOT EXISTS qualitometres_points_operations (
  codequalitometre double precision NOT NULL,
  codeoperation double precision NOT NULL,
  datedebut timestamp,
  heuredebut timestamp,
  datefin timestamp,
  heurefin timestamp,
  longeur double precision,
  largeurmoyenne double precision,
  interpretation text,
  qualification double precision,
  statut double precision,
  commentaires text,
  modeconservationprincipal double precision,
  modeconservationsecondaire double precision,
  superficiemouillee double precision,
  situationparticuliere text,
  codepoint double precision,
  codedeterminateur double precision,
  codeproducteur double precision,
  codepreleveur double precision,
  supportbiologique double precision,
  protocolebiologique double precision,
  vitesse double precision,
  ombrag text,
  continu text,
  commentaireresultat text,
  microprelevement text,
  saisonnalite text,
  localisation text,
  contactproducteur double precision,
  contactpreleveur double precision,
  contactdeterminateur double precision,
  methodeanalyse text,
  accreditation text,
  bancarisationautorise text,
  codecampagne double precision,
  datemaj timestamp,
  loginmaj text,
  PRIMARY KEY (codequalitometre, codeoperation)
);

CREATE TABLE IF NOT EXISTS prelevements (
  numprelevement double precision PRIMARY KEY,
  codequalitometre double precision,
  codeoperation double precision,
  datedebut timestamp,
  heuredebut timestamp,
  codeproducteurprincipal double precision,
  referenceproducteurprincipal text,
  codelaboprincipal double precision,
  numlaboprincipal text,
  referencelaboprincipal text,
  codefractionprincipal double precision,
  codesupportprincipal text
);

CREATE TABLE IF NOT EXISTS qualitometres_operations_prelevements (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_operations_liste (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_operations_resultats (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_operations_rec (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_points_operations_env (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_points_operations_dispositifs (codequalitometre double precision, codeoperation double precision);

CREATE TABLE IF NOT EXISTS campagnes (
  codecampagne double precision PRIMARY KEY,
  loginmaj text,
  codeintervenant varchar
);

CREATE TABLE IF NOT EXISTS campagnes_sites (
  codecampagne double precision,
  codesite double precision
);

CREATE TABLE IF NOT EXISTS utilisateurs (
  login text PRIMARY KEY,
  isadmin char(1),
  codeintervenant integer
);

CREATE TABLE IF NOT EXISTS campagnes_parametres (
  codecampagne double precision,
  codeparametre text
);
